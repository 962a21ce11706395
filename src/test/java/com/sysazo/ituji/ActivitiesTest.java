package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.ui.HoudongView;
import com.sysazo.ituji.ui.HuodongDetailView;
import com.sysazo.ituji.ui.HuodongWebView;

import org.junit.Test;

/** Activities fetched in the background, listed with the unseen marker, opened, and their page shown. */
public class ActivitiesTest extends MoreScreensTest {
	private int unseen() {
		Object[] rows = db().querynewActivity();
		return rows == null ? 0 : rows.length;
	}

	private View row(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.listview);
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void listMarksUnseenAndOpensDetailAndPage() throws Exception {
		Activity more = more();
		until("activities stored", () -> unseen() >= 2);
		assertEquals(2, unseen());
		Activity list = open(more, R.id.s7);
		assertEquals(HoudongView.class, list.getClass());
		assertEquals(View.GONE, list.findViewById(R.id.nohuodong).getVisibility());
		assertEquals("夏日骑行挑战", ((TextView) row(list, 1).findViewById(R.id.hudongname)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.news).getVisibility());

		ListView view = (ListView) list.findViewById(R.id.listview);
		view.performItemClick(row(list, 1), 1, 1);
		Activity detail = launcher.follow(launcher.settle());
		assertEquals(HuodongDetailView.class, detail.getClass());
		assertEquals("夏日骑行挑战", text(detail, R.id.infor_title));
		assertEquals("记录一次 50 公里以上的骑行图迹。", text(detail, R.id.infor_content));
		assertEquals(1, unseen());
		assertEquals(View.GONE, row(open(more, R.id.s7), 1).findViewById(R.id.news).getVisibility());

		Activity web = open(detail, R.id.see_detail);
		assertEquals(HuodongWebView.class, web.getClass());
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.port() + "/files/act_2.html", url);
	}
}
