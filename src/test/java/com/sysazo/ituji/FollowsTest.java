package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.ui.CenterView;
import com.sysazo.ituji.ui.FansView;
import com.sysazo.ituji.ui.FollowView;
import com.sysazo.ituji.ui.FriendView;
import com.sysazo.ituji.ui.OtherCenterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Following from another user's profile, and the follow and fan lists. */
public class FollowsTest extends SignedInTest {

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.tlist);
	}

	/** Taps the follow button of a row of a follow or fan list. */
	private void attention(Activity screen, int row) throws Exception {
		list(screen).getAdapter().getView(row, null, list(screen)).findViewById(R.id.attention).performClick();
		launcher.settle();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void followFromHisProfileCountsInBothProfilesAndMyList() throws Exception {
		Activity home = signedIn("lin@example.com", "pass123");
		Activity zhao = launcher.follow(avatar(home, "外滩夜景"));
		assertEquals(OtherCenterView.class, zhao.getClass());
		TextView button = (TextView) zhao.findViewById(R.id.edit);
		assertEquals(zhao.getString(R.string.centergz), button.getText().toString());
		assertEquals(zhao.getString(R.string.fans) + "(0)", text(zhao, R.id.fans));

		button.performClick();
		launcher.settle();
		assertEquals(zhao.getString(R.string.quxiaoguanzhu), button.getText().toString());
		assertEquals(zhao.getString(R.string.fans) + "(1)", text(zhao, R.id.fans));
		Activity hisFans = launcher.follow(tap(zhao, R.id.fans));
		assertEquals(Arrays.asList("林小舟"), column(list(hisFans), R.id.username));

		Activity center = fromMenu(home, R.id.center);
		assertEquals(center.getString(R.string.foucs) + "(3)", text(center, R.id.focus));
		Activity mine = launcher.follow(tap(center, R.id.focus));
		assertEquals(FollowView.class, mine.getClass());
		assertEquals(Arrays.asList("陈远行", "王山水", "赵一路"), column(list(mine), R.id.username));

		// Unfollow from his profile, after a confirmation.
		button.performClick();
		confirm();
		launcher.settle();
		assertEquals(zhao.getString(R.string.centergz), button.getText().toString());
		assertEquals(zhao.getString(R.string.fans) + "(0)", text(zhao, R.id.fans));
	}

	@Test
	public void unfollowFromMyFollowListDropsTheRowAndTheCount() throws Exception {
		Activity center = fromMenu(signedIn("lin@example.com", "pass123"), R.id.center);
		Activity mine = launcher.follow(tap(center, R.id.focus));
		assertEquals(Arrays.asList("陈远行", "王山水"), column(list(mine), R.id.username));
		attention(mine, 1);
		confirm();
		launcher.settle();
		assertEquals(Arrays.asList("陈远行"), column(list(mine), R.id.username));

		// A row opens that user's profile; back returns to a refreshed center.
		list(mine).performItemClick(null, 0, 0);
		Intent chen = launcher.settle();
		assertEquals(OtherCenterView.class.getName(), chen.getComponent().getClassName());
		assertEquals("10002", ((UserInfo) chen.getSerializableExtra("userinfo")).uid);
		center = launcher.follow(tap(mine, R.id.goback));
		assertEquals(CenterView.class, center.getClass());
		assertEquals(center.getString(R.string.foucs) + "(1)", text(center, R.id.focus));
	}

	@Test
	public void myFanListFollowsBackAndUnfollows() throws Exception {
		Activity center = fromMenu(signedIn("lin@example.com", "pass123"), R.id.center);
		Activity fans = launcher.follow(tap(center, R.id.fans));
		assertEquals(FansView.class, fans.getClass());
		assertEquals(Arrays.asList("陈远行", "赵一路"), column(list(fans), R.id.username));
		String follow = fans.getString(R.string.guanzhu), unfollow = fans.getString(R.string.quxiaoguanzhu);
		assertEquals(Arrays.asList(unfollow, follow), column(list(fans), R.id.attention));

		attention(fans, 1);
		attention(fans, 0);
		assertEquals(Arrays.asList(follow, unfollow), column(list(fans), R.id.attention));
		// The server agrees: the list read again through the center shows the same.
		Activity center2 = launcher.follow(tap(fans, R.id.goback));
		Activity again = launcher.follow(tap(center2, R.id.fans));
		assertEquals(Arrays.asList(follow, unfollow), column(list(again), R.id.attention));
	}

	@Test
	public void hisEmptyFanListOffersToFollowHim() throws Exception {
		Activity zhao = launcher.follow(avatar(signedIn("lin@example.com", "pass123"), "外滩夜景"));
		Activity hisFans = launcher.follow(tap(zhao, R.id.fans));
		assertEquals(View.VISIBLE, hisFans.findViewById(R.id.gotoadd).getVisibility());
		tap(hisFans, R.id.add);
		assertEquals(View.GONE, hisFans.findViewById(R.id.gotoadd).getVisibility());
		assertEquals(Arrays.asList("林小舟"), column(list(hisFans), R.id.username));
		assertEquals(View.GONE, list(hisFans).getAdapter().getView(0, null, list(hisFans)).findViewById(R.id.attention).getVisibility());
	}

	@Test
	public void myEmptyFanListOffersToInviteFriends() throws Exception {
		Activity center = fromMenu(signedIn("zhao@example.com", "zhao2024"), R.id.center);
		Activity fans = launcher.follow(tap(center, R.id.fans));
		assertEquals(View.VISIBLE, fans.findViewById(R.id.gotoinviate).getVisibility());
		assertEquals(FriendView.class.getName(), tap(fans, R.id.inviate).getComponent().getClassName());
	}

	@Test
	public void hisProfileListsHisFollowsTripsAndWantedTrips() throws Exception {
		Activity zhao = launcher.follow(avatar(signedIn("lin@example.com", "pass123"), "外滩夜景"));
		Activity follows = launcher.follow(tap(zhao, R.id.focus));
		assertEquals(Arrays.asList("林小舟", "陈远行"), column(list(follows), R.id.username));
		assertEquals(View.GONE, list(follows).getAdapter().getView(0, null, list(follows)).findViewById(R.id.attention).getVisibility());
		assertNull(tap(follows, R.id.goback));
		assertTrue(follows.isFinishing());

		ListView trips = (ListView) launcher.follow(tap(zhao, R.id.pubtrip)).findViewById(R.id.listview);
		assertEquals(Arrays.asList("哈尔滨冰雪大世界", "鼓浪屿漫步", "外滩夜景"), column(trips, R.id.title_view));
		ListView wanted = (ListView) launcher.follow(tap(zhao, R.id.want)).findViewById(R.id.listview);
		assertEquals(Arrays.asList("西湖一日"), column(wanted, R.id.title_view));
	}
}
