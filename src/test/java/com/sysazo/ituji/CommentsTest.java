package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.sns.SNSType;
import com.share.sns.bean.Token;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.ui.LoginView;
import com.sysazo.ituji.ui.MomentPinlunListView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.PinlunListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Comments on a trip (PinlunListView) and on a moment (MomentPinlunListView): pages, posting, refusals. */
public class CommentsTest extends TripScreensTest {

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	/** The comments the list shows, footer left out. */
	private static List<String> comments(Activity screen) {
		List<String> texts = new ArrayList<String>();
		ListView list = list(screen);
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((Comment) list.getAdapter().getItem(i)).comment);
		}
		return texts;
	}

	private Activity tripComments(String email, String password) throws Exception {
		Activity page = openTrip(home(email, password), "西湖一日");
		return tapAndFollow(page.findViewById(R.id.menu4));
	}

	/** Once the last page is in, a scroll that stops above the end neither loads nor says "last page". */
	private static void stopAboveTheEndShowsNothing(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int toasts = ShadowToast.shownToastCount();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScroll(list, 0, 3, list.getAdapter().getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void tripCommentsComePageByPageAndAPostWithAFaceLeadsThem() throws Exception {
		Activity comments = tripComments("zhao@example.com", "zhao2024");
		assertEquals(PinlunListView.class, comments.getClass());
		assertEquals(10, comments(comments).size());
		assertEquals("周末就去[f05]", comments(comments).get(0));
		View first = list(comments).getAdapter().getView(0, null, list(comments));
		assertEquals("赵一路", text(first, R.id.username));
		assertEquals("2024-04-07 09:00:00", text(first, R.id.time_view));
		scrollToEnd(list(comments));
		assertEquals(12, comments(comments).size());
		assertEquals("拍得真好！", comments(comments).get(11));
		stopAboveTheEndShowsNothing(list(comments));
		first.findViewById(R.id.header_view).performClick();
		Intent profile = launcher.settle();
		assertStarts(OtherCenterView.class, profile);
		assertEquals("10004", ((UserInfo) profile.getSerializableExtra("userinfo")).uid);

		write(comments, "真美", 3);
		assertEquals(View.GONE, comments.findViewById(R.id.facelist).getVisibility());
		assertEquals(comments.getString(R.string.pingsuccess), toast());
		assertEquals("", text(comments, R.id.content_view));
		assertEquals("真美[f03]", comments(comments).get(0));
		TextView shown = (TextView) list(comments).getAdapter().getView(0, null, list(comments)).findViewById(R.id.comment_view);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(comments.getString(R.string.ggres), text(list(comments).getAdapter().getView(0, null, list(comments)), R.id.time_view));
		comments.findViewById(R.id.menu2).performClick();
		snapshot(comments, "pinlun");
		// Posts that take the trip past two pages: the screen pages on to the oldest comment.
		for (int i = 0; i < 8; i++) {
			write(comments, "第" + i + "条", -1);
		}
		scrollToEnd(list(comments));
		scrollToEnd(list(comments));
		assertEquals(21, comments(comments).size());
		assertEquals("拍得真好！", comments(comments).get(20));

		// The trip's page, reopened, counts them.
		Activity page = openTrip(home(null, null), "西湖一日");
		assertEquals(" 21", text(page, R.id.pinlun_count_view));
	}

	@Test
	public void aCommentGoesToTheBoundWeiboToo() throws Exception {
		Activity home = home("zhao@example.com", "zhao2024");
		Token token = ShareTest.bind(SNSType.SINA, "赵一路");
		Activity comments = tapAndFollow(openTrip(home, "西湖一日").findViewById(R.id.menu4));
		write(comments, "真美", -1);
		assertTrue(ShadowToast.showedToast(comments.getString(R.string.sharesuccess)));
		assertEquals(comments.getString(R.string.pingsuccess), toast());
		List<Map<String, Object>> posts = server.snsPosts();
		assertEquals(1, posts.size());
		assertEquals("sina", posts.get(0).get("site"));
		assertEquals(token.getAccessToken(), posts.get(0).get("token"));
		assertTrue((String) posts.get(0).get("text"), ((String) posts.get(0).get("text")).startsWith("真美@林小舟"));
		assertEquals("真美", comments(comments).get(0));
	}

	@Test
	public void aGuestIsSentToLoginAndAnEmptyCommentIsRefused() throws Exception {
		Activity comments = tripComments(null, null);
		assertStarts(LoginView.class, write(comments, "我也想去", -1));

		comments = tripComments("zhao@example.com", "zhao2024");
		write(comments, "", -1);
		assertEquals(comments.getString(R.string.pingnull), toast());
		assertEquals(10, comments(comments).size());
		assertEquals("周末就去[f05]", comments(comments).get(0));
	}

	@Test
	public void momentCommentsComePageByPageAndAPostLeadsThem() throws Exception {
		Activity page = openTrip(home("zhao@example.com", "zhao2024"), "西湖一日");
		Activity moments = tapAndFollow(page.findViewById(R.id.icon_view));
		ListView rows = list(moments);
		Activity comments = tapAndFollow(rows.getAdapter().getView(0, null, rows).findViewById(R.id.moment_count_view));
		assertEquals(MomentPinlunListView.class, comments.getClass());
		assertEquals(10, comments(comments).size());
		assertEquals("第一次见这么空的断桥", comments(comments).get(0));
		scrollToEnd(list(comments));
		assertEquals(11, comments(comments).size());
		stopAboveTheEndShowsNothing(list(comments));
		assertEquals("好看[f02]", comments(comments).get(10));
		View oldest = list(comments).getAdapter().getView(10, null, list(comments));
		oldest.findViewById(R.id.header_view).performClick();
		Intent profile = launcher.settle();
		assertStarts(OtherCenterView.class, profile);
		assertEquals("10002", ((UserInfo) profile.getSerializableExtra("userinfo")).uid);

		write(comments, "我也想去", -1);
		assertEquals("评论成功!", toast());
		assertEquals(10, comments(comments).size());
		assertEquals("我也想去", comments(comments).get(0));
	}
}
