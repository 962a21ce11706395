package com.sysazo.ituji;

import static com.sysazo.ituji.ShareTest.bind;
import static com.sysazo.ituji.ShareTest.loginResult;
import static com.sysazo.ituji.TripScreensTest.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.sns.SNSType;
import com.share.sns.bean.Token;
import com.sysazo.ituji.ui.FriendView;
import com.sysazo.ituji.ui.InviteFriendsView;
import com.sysazo.ituji.ui.InvitetoQQView;
import com.sysazo.ituji.ui.InvitetoSinaView;
import com.sysazo.ituji.ui.MoreView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Inviting friends (FriendView): by SMS and e-mail, and the weibo followers and fans, paged and searched, then a post. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest extends AppTest {

	private Activity friendView() throws Exception {
		return launcher.follow(new Intent(RuntimeEnvironment.getApplication(), FriendView.class));
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** Rows of a list without its header and footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.username)).getText().toString();
	}

	/** The user scrolls to the footer and lets go. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, total - 3, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void search(Activity screen, String key) {
		ListView list = list(screen, R.id.tlist);
		((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.keyword)).setText(key);
		screen.findViewById(R.id.search).performClick();
	}

	@Test
	public void moreOpensInvitationsBySmsAndEmail() throws Exception {
		launcher.launch();
		Launcher later = new Launcher();
		Activity home = later.launch();
		home.findViewById(R.id.more).performClick();
		Activity more = later.follow(later.settle());
		assertEquals(MoreView.class, more.getClass());
		more.findViewById(R.id.s2).performClick();
		Activity friend = later.follow(later.settle());
		assertEquals(FriendView.class, friend.getClass());
		snapshot(friend, "friend");

		friend.findViewById(R.id.p2).performClick();
		Intent chooser = shadowOf(friend).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(friend.getString(R.string.addto), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(friend.getString(R.string.tuijian), mail.getStringExtra(Intent.EXTRA_TEXT));

		friend.findViewById(R.id.p1).performClick();
		Intent sms = shadowOf(friend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(friend.getString(R.string.tuijian), sms.getStringExtra("sms_body"));
	}

	@Test
	public void sinaFollowersArePagedSearchedAndInvited() throws Exception {
		bind(SNSType.SINA, "林小舟在路上");
		Activity friend = friendView();
		friend.findViewById(R.id.p3).performClick();
		Activity sina = launcher.follow(launcher.settle());
		assertEquals(InvitetoSinaView.class, sina.getClass());
		ListView list = list(sina, R.id.tlist);
		assertEquals(20, rows(list));
		assertEquals("陈远行_骑行", name(list, 0));
		snapshot(sina, "friendlist");

		scrollToEnd(list);
		until("next page", () -> rows(list) == 21);
		assertEquals("江南烟雨", name(list, 20));

		// A name that no follower has: the list stays, and the screen says so.
		search(sina, "没有这个人");
		until("no match", () -> sina.getString(R.string.nofriend).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.getVisibility());

		search(sina, "陈");
		ListView found = list(sina, R.id.slist);
		until("search answered", () -> found.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(1, rows(found));
		assertEquals("陈远行", name(found, 0));
		snapshot(sina, "friendlist-search");

		found.getAdapter().getView(1, null, found).findViewById(R.id.attention).performClick();
		Activity invite = launcher.follow(launcher.settle());
		assertEquals(InviteFriendsView.class, invite.getClass());
		String text = "@陈远行 " + invite.getString(R.string.tuijian);
		assertEquals(text, text(invite, R.id.keyword));
		snapshot(invite, "invitefriends");
		invite.findViewById(R.id.sendshare).performClick();
		String sharesuccess = invite.getString(R.string.sharesuccess);
		until("toast " + sharesuccess, () -> sharesuccess.equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> post = server.snsPosts().get(0);
		assertEquals("sina", post.get("site"));
		assertEquals(text, post.get("text"));
	}

	@Test
	public void tencentFansAfterSignInArePagedAndSearched() throws Exception {
		Activity friend = friendView();
		friend.findViewById(R.id.p4).performClick();
		shadowOf(friend).receiveResult(launcher.settle(), Activity.RESULT_OK, loginResult(SNSType.TENCENT, "林小舟"));
		Activity qq = launcher.follow(launcher.settle());
		assertEquals(InvitetoQQView.class, qq.getClass());
		ListView list = list(qq, R.id.tlist);
		assertEquals(10, rows(list));
		assertEquals("赵一路", name(list, 0));
		snapshot(qq, "qqfriendlist");

		scrollToEnd(list);
		until("next page", () -> rows(list) == 11);
		assertEquals("蓝色天空", name(list, 10));

		search(qq, "赵");
		ListView found = list(qq, R.id.slist);
		until("search answered", () -> found.getVisibility() == View.VISIBLE);
		assertEquals("赵一路", name(found, 0));
		qq.findViewById(R.id.goback).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void anAccountWithoutFollowersHasNoOneToInvite() throws Exception {
		bind(SNSType.SINA, new Token.Builder("token-2010005", 3600).uid("2010005").build(), "晴天小鱼");
		Activity friend = friendView();
		friend.findViewById(R.id.p3).performClick();
		until("answered", () -> friend.getString(R.string.nofriend).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(friend).getNextStartedActivity());
	}
}
