package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.ui.LoginView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.TripInfoView;

import org.junit.Test;

/** A server trip's page (TripInfoView): header, counts, comments, want to go, like, profiles. */
public class TripPageTest extends TripScreensTest {

	private static ListView list(Activity page) {
		return (ListView) page.findViewById(R.id.listview);
	}

	private static String comment(Activity page, int row) {
		return ((Comment) list(page).getAdapter().getItem(row + 1)).comment;
	}

	@Test
	public void pageShowsEachCoverModeAndMoreCommentsAsItScrolls() throws Exception {
		Activity home = home(null, null);
		Activity page = openTrip(home, "西湖一日");
		assertEquals(TripInfoView.class, page.getClass());
		assertEquals("西湖一日", text(page, R.id.title_view));
		assertEquals("林小舟", text(page, R.id.nickname));
		assertEquals("杭州 西湖", text(page, R.id.address));
		assertEquals("旅行观光", text(page, R.id.tab1));
		assertEquals("6.0小时", text(page, R.id.tab2));
		assertEquals("12.8公里", text(page, R.id.tab3));
		assertEquals("3", text(page, R.id.tab4));
		assertEquals(" 12", text(page, R.id.pinlun_count_view));
		assertEquals(" 1", text(page, R.id.want_count_view));
		assertEquals(" 2", text(page, R.id.good_count_view));
		snapshot(page, "tripinfo_mode1");

		// The comment screen, paged to its end and left, does not move the page's own paging.
		Activity comments = tapAndFollow(page.findViewById(R.id.menu4));
		scrollToEnd(list(comments));
		comments.finish();
		// The newest ten comments, then the next page below them as the user reaches the end again.
		scrollToEnd(list(page));
		assertEquals(1 + 10, list(page).getAdapter().getCount());
		assertEquals("周末就去[f05]", comment(page, 0));
		snapshot(page, "tripinfo_comments");
		scrollToEnd(list(page));
		assertEquals(1 + 12, list(page).getAdapter().getCount());
		assertEquals("下次一起去", comment(page, 10));
		assertEquals("拍得真好！", comment(page, 11));

		snapshot(openTrip(home, "长城徒步"), "tripinfo_mode2");
		snapshot(openTrip(home, "外滩夜景"), "tripinfo_mode3");
	}

	@Test
	public void wantToGoUndoAndLikeCountOnTheServer() throws Exception {
		// 赵一路 wants to go there already (seed): the page offers the undo.
		Activity page = openTrip(home("zhao@example.com", "zhao2024"), "西湖一日");
		assertEquals(page.getString(R.string.st9), text(page, R.id.menu2));
		page.findViewById(R.id.menu2).performClick();
		launcher.settle();
		assertEquals(page.getString(R.string.st13), toast());
		assertEquals(page.getString(R.string.want), text(page, R.id.menu2));
		assertEquals(" 0", text(page, R.id.want_count_view));

		// Reopened, the page asks the server again.
		page = openTrip(home(null, null), "西湖一日");
		assertEquals(page.getString(R.string.want), text(page, R.id.menu2));
		page.findViewById(R.id.menu2).performClick();
		launcher.settle();
		assertEquals(page.getString(R.string.st8), toast());
		assertEquals(page.getString(R.string.st9), text(page, R.id.menu2));
		assertEquals(" 1", text(page, R.id.want_count_view));

		page.findViewById(R.id.menu3).performClick();
		launcher.settle();
		assertEquals(page.getString(R.string.votesuccess), toast());
		assertEquals(" 3", text(page, R.id.good_count_view));
		page.findViewById(R.id.menu3).performClick();
		launcher.settle();
		assertEquals(page.getString(R.string.repatevote), toast());
		assertEquals(" 3", text(page, R.id.good_count_view));
	}

	@Test
	public void guestIsSentToLoginAndAvatarsOpenProfiles() throws Exception {
		Activity page = openTrip(home(null, null), "西湖一日");
		page.findViewById(R.id.menu2).performClick();
		assertStarts(LoginView.class, launcher.settle());
		page.findViewById(R.id.menu3).performClick();
		assertStarts(LoginView.class, launcher.settle());

		page.findViewById(R.id.header_view).performClick();
		Intent owner = launcher.settle();
		assertStarts(OtherCenterView.class, owner);
		assertEquals("10001", ((UserInfo) owner.getSerializableExtra("userinfo")).uid);
		scrollToEnd(list(page));
		ListView list = list(page);
		list.getAdapter().getView(1, null, list).findViewById(R.id.header_view).performClick();
		Intent commenter = launcher.settle();
		assertStarts(OtherCenterView.class, commenter);
		assertEquals("10004", ((UserInfo) commenter.getSerializableExtra("userinfo")).uid);
	}
}
