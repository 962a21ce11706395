package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.ui.MessageView;
import com.sysazo.ituji.ui.MyListView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.TripInfoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The news feed (MessageView): trends fetched into the local store, paged, refreshed by a pull. */
public class NewsTest extends SignedInTest {
	private final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);

	/** The user scrolls to the last row and lets go. */
	private void scrollToEnd(MyListView list) throws Exception {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, total - 3, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
	}

	@Test
	public void newsFromTheMenuClearsTheBadgeAndOpensTripsAndProfiles() throws Exception {
		Activity home = signedIn("lin@example.com", "pass123");
		until("news counted", () -> "10001".equals(data.getString("newuser", null)));
		data.edit().putInt("newcount", 150).commit();
		Activity news = fromMenu(home, R.id.dongtai);
		assertEquals(MessageView.class, news.getClass());
		assertEquals("100+", text(news, R.id.countview));
		assertEquals(View.GONE, news.findViewById(R.id.countview).getVisibility());
		assertEquals(0, data.getInt("newcount", -1));
		MyListView list = (MyListView) news.findViewById(R.id.listview);
		assertEquals(Arrays.asList("王山水", "陈远行", "赵一路", "王山水", "陈远行"), column(list, R.id.name_view));
		assertEquals(5, db().queryTrends(1, 10).length);

		list.performItemClick(null, 1, 1);
		Intent trip = launcher.settle();
		assertEquals(TripInfoView.class.getName(), trip.getComponent().getClassName());
		assertEquals("青岛啤酒节", ((Trip) trip.getSerializableExtra("trip")).title);
		assertEquals(1, trip.getIntExtra("flag", 0));
		// A trend about no trip, and an avatar, open the user's profile.
		list.performItemClick(null, 3, 3);
		Intent zhao = launcher.settle();
		assertEquals(OtherCenterView.class.getName(), zhao.getComponent().getClassName());
		assertEquals("10004", ((UserInfo) zhao.getSerializableExtra("userinfo")).uid);
		list.getAdapter().getView(2, null, list).findViewById(R.id.header_view).performClick();
		assertEquals("10002", ((UserInfo) launcher.settle().getSerializableExtra("userinfo")).uid);
		// The "more" footer below the last trend opens nothing.
		list.performItemClick(null, 6, 6);
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void scrollingPagesFromTheServerAndAPullRefreshesTheStore() throws Exception {
		Activity news = fromMenu(signedIn("zhao@example.com", "zhao2024"), R.id.dongtai);
		MyListView list = (MyListView) news.findViewById(R.id.listview);
		assertEquals(10, column(list, R.id.name_view).size());
		scrollToEnd(list);
		List<String> said = column(list, R.id.des_view);
		assertEquals(11, said.size());
		assertEquals("关注了王山水", said.get(10));
		scrollToEnd(list);
		assertEquals(news.getString(R.string.nonews), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getFooterViewsCount());
		// A scroll that then stops above the end asks for nothing more.
		int toasts = ShadowToast.shownToastCount();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, 3, list.getAdapter().getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Something new happens on the server; the user pulls the list down at its top.
		new URL("http://127.0.0.1:" + server.port() + "/servlet/Attention?UID=10003&FollowUID=10004&Type=1").openStream().close();
		list.onScroll(list, 0, 3, list.getAdapter().getCount());
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y : new int[] { 100, 400, 700 }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
		launcher.settle();
		assertEquals(10, db().queryTrends(1, 20).length);
		said = column(list, R.id.des_view);
		assertEquals(10, said.size());
		assertEquals("关注了赵一路", said.get(0));
		assertTrue(data.getString("trendstime", "").compareTo("2025") > 0);
	}
}
