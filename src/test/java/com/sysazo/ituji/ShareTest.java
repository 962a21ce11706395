package com.sysazo.ituji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.share.Share4Android;
import com.share.ShareFactory;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.bean.OAuth;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;
import com.share.sns.util.SNSUtil;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.UserManager;
import com.sysazo.ituji.ui.LoadView;
import com.sysazo.ituji.ui.SendSnsView;
import com.sysazo.ituji.ui.SetsnsView;
import com.sysazo.ituji.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Sharing a trip from its page (WXEntryActivity) to the weibo sites, WeChat and QQ; binding weibo accounts. */
public class ShareTest extends TripScreensTest {

	/** A public trip as the home list hands it to the trip page. */
	static Trip trip(Server server, String title) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.port() + "/servlet/TujiList?RequestType=0&contentNum=20&pageid=1");
		TripInfo list = new Gson().fromJson(new InputStreamReader(url.openStream(), "UTF-8"), TripInfo.class);
		for (Trip trip : list.trips) {
			if (trip.title.equals(title)) return trip;
		}
		throw new AssertionError(title);
	}

	/** The intent of the trip page's share button. */
	static Intent shareIntent(Trip trip) {
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("trip", trip);
	}

	/** The token the site's sign-in page grants (to the account signed in on the phone), read as SNSLoginActivity reads it. */
	static Token granted(SNSType type) throws Exception {
		String page = type == SNSType.SINA ? "/oauth2/authorize" : "/cgi-bin/oauth2/authorize";
		HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("ituji.server") + page
				+ "?client_id=key&response_type=token&redirect_uri=http%3A%2F%2Fcallback.example").openConnection();
		con.setInstanceFollowRedirects(false);
		return SNSUtil.parseToken(con.getHeaderField("Location").split("#")[1]);
	}

	/** What SNSLoginActivity hands back after a sign-in on the site's stand-in. */
	static Intent loginResult(SNSType type, String name) throws Exception {
		Token token = granted(type);
		User user = User.getUser(type);
		user.setUid(token.getUid());
		user.setName(name);
		user.setHeader("");
		return new Intent().putExtra("token", token).putExtra("user", user).putExtra("sns_type", type);
	}

	/** An SNS account bound as the app stores it after SNS login. */
	static Token bind(SNSType type, Token token, String name) {
		UserBean bean = new UserBean();
		bean.setToken(token);
		bean.user_id = token.getUid();
		bean.nickname = name;
		bean.headicon = "";
		bean.setType(type);
		UserManager.getInstance().putUserBean(type.name(), bean);
		return token;
	}

	static Token bind(SNSType type, String name) throws Exception {
		return bind(type, granted(type), name);
	}

	/** The cover as the trip page caches it. */
	static File cover(Trip trip) {
		String url = trip.s_DefaultImage;
		return new File(FileUtils.trip + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
	}

	/** The trip page's share button. */
	private Activity share(Activity page) throws Exception {
		Activity entry = tapAndFollow(page.findViewById(R.id.menu1));
		assertEquals(WXEntryActivity.class, entry.getClass());
		return entry;
	}

	private String shareText(Activity screen, Trip trip) {
		return screen.getString(R.string.share1) + "@" + trip.nickname + screen.getString(R.string.share2) + trip.title
				+ "http://trip.example/index.php/tripsinfo/index/trips/" + trip.tripid + "@" + screen.getString(R.string.share3);
	}

	private Activity sendSns(Trip trip, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendSnsView.class).putExtra("trip", trip)
				.putExtra("type", type).putExtra("nickname", "林小舟在路上")
				.putExtra("userbean", UserManager.getInstance().getUserBean(SNSType.SINA.name()));
		return launcher.follow(intent);
	}

	@Test
	public void boundSinaSharesTheTripTextAndCover() throws Exception {
		Trip trip = trip(server, "西湖一日");
		Activity page = openTrip(home(null, null), trip.title);
		bind(SNSType.TENCENT, "林小舟");
		Token token = bind(SNSType.SINA, "林小舟在路上");
		Activity entry = share(page);
		snapshot(entry, "entry");
		assertEquals("　　林小舟在路上", text(entry, R.id.bu1));

		entry.findViewById(R.id.bu1).performClick();
		Activity send = launcher.follow(launcher.settle());
		assertEquals(SendSnsView.class, send.getClass());
		assertTrue(entry.isFinishing());
		String text = shareText(send, trip);
		assertEquals(text, text(send, R.id.keyword));
		assertEquals("林小舟在路上", text(send, R.id.snsname));
		until("cover shown", () -> ((ImageView) send.findViewById(R.id.tripimg)).getDrawable() != null);
		snapshot(send, "sendsns");

		send.findViewById(R.id.sendshare).performClick();
		String sharesuccess = send.getString(R.string.sharesuccess);
		until("toast " + sharesuccess, () -> sharesuccess.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isFinishing());
		List<Map<String, Object>> posts = server.snsPosts();
		assertEquals(1, posts.size());
		assertEquals("sina", posts.get(0).get("site"));
		assertEquals(token.getAccessToken(), posts.get(0).get("token"));
		assertEquals(text, posts.get(0).get("text"));
		assertArrayEquals(Files.readAllBytes(cover(trip).toPath()), (byte[]) posts.get(0).get("picture"));
	}

	@Test
	public void tencentSharesAfterSignInAndRefusesTheSameTextTwice() throws Exception {
		Trip trip = trip(server, "西湖一日");
		Activity entry = launcher.follow(shareIntent(trip));
		entry.findViewById(R.id.bu2).performClick();
		Intent login = launcher.settle();
		assertEquals(SNSLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(SNSType.TENCENT, ((OAuth) login.getSerializableExtra("oauth")).getType());
		shadowOf(entry).receiveResult(login, Activity.RESULT_OK, loginResult(SNSType.TENCENT, "林小舟"));
		Activity send = launcher.follow(launcher.settle());
		assertEquals(2, send.getIntent().getIntExtra("type", 0));
		assertEquals("qq0001", UserManager.getInstance().getUserBean("TENCENT").user_id);
		send.findViewById(R.id.sendshare).performClick();
		String sharesuccess = send.getString(R.string.sharesuccess);
		until("toast " + sharesuccess, () -> sharesuccess.equals(ShadowToast.getTextOfLatestToast()));

		// Bound now: the share page goes straight to the text, and the site refuses a repeat.
		entry = launcher.follow(shareIntent(trip));
		assertEquals("　　林小舟", text(entry, R.id.bu2));
		entry.findViewById(R.id.bu2).performClick();
		send = launcher.follow(launcher.settle());
		send.findViewById(R.id.sendshare).performClick();
		String repateshare = send.getString(R.string.repateshare);
		until("toast " + repateshare, () -> repateshare.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		List<Map<String, Object>> posts = server.snsPosts();
		assertEquals(1, posts.size());
		assertEquals("tencent", posts.get(0).get("site"));
		assertEquals(shareText(send, trip), posts.get(0).get("text"));
		assertArrayEquals(Files.readAllBytes(cover(trip).toPath()), (byte[]) posts.get(0).get("picture"));
	}

	@Test
	public void counterAllows140CharactersWithTheLinkCountedAsTen() throws Exception {
		Trip trip = trip(server, "西湖一日");
		bind(SNSType.SINA, "林小舟在路上");
		Activity send = sendSns(trip, 1);
		TextView add = (TextView) send.findViewById(R.id.add);
		TextView content = (TextView) send.findViewById(R.id.keyword);
		String link = "http://trip.example/index.php/tripsinfo/index/trips/" + trip.tripid;
		String words = new String(new char[130]).replace('\0', '字');
		content.setText(words + link);
		assertEquals(String.valueOf(130 + link.length()), add.getText().toString());
		assertEquals(Color.BLACK, add.getCurrentTextColor());

		content.setText(words + "多" + link);
		assertEquals("-1", add.getText().toString());
		assertEquals(Color.RED, add.getCurrentTextColor());
		send.findViewById(R.id.sendshare).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(send.getString(R.string.share5), shadowOf(refused).getMessage().toString());

		content.setText("");
		send.findViewById(R.id.sendshare).performClick();
		assertEquals(send.getString(R.string.share6), ShadowToast.getTextOfLatestToast());
		assertTrue(server.snsPosts().isEmpty());
	}

	@Test
	public void weChatGetsTheTripWithItsCoverInAChatAndAsTextOnTheTimeline() throws Exception {
		Trip trip = trip(server, "西湖一日");
		WXAPIFactory.received.clear();
		Activity page = openTrip(home(null, null), trip.title);
		until("cover cached", () -> cover(trip).length() > 0);
		Activity entry = share(page);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.layout3).getVisibility());
		entry.findViewById(R.id.bu3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(entry.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.received.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals(trip.title, chat.message.title);
		assertTrue(chat.message.description, chat.message.description.contains("/trips/" + trip.tripid + " @"));
		assertArrayEquals(Files.readAllBytes(cover(trip).toPath()), ((WXAppExtendObject) chat.message.mediaObject).fileData);

		entry = share(page);
		entry.findViewById(R.id.bu5).performClick();
		assertTrue(entry.isFinishing());
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.received.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertTrue(((WXTextObject) timeline.message.mediaObject).text.contains(trip.title));
	}

	@Test
	public void qqZoneAndTopicReceiveTheTrip() throws Exception {
		Trip trip = trip(server, "西湖一日");
		Activity entry = launcher.follow(shareIntent(trip));
		// With the network down, the share closes its wait dialog and says that it failed.
		String up = System.getProperty("ituji.server");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("ituji.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		entry.findViewById(R.id.bu6).performClick();
		until("share failed", () -> entry.getString(R.string.sharefail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		System.setProperty("ituji.server", up);
		entry.findViewById(R.id.bu6).performClick();
		until("shared to QQ zone", () -> server.snsPosts().size() == 1);
		until("success shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& entry.getString(R.string.sharesuccess).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		Map<String, Object> zone = server.snsPosts().get(0);
		assertEquals("qzone", zone.get("site"));
		assertEquals(trip.title + "\n强烈推荐 @" + trip.nickname + " 的行程：" + trip.title
				+ "\nhttp://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid, zone.get("text"));
		assertEquals(trip.s_DefaultImage, zone.get("pic"));

		entry.findViewById(R.id.bu7).performClick();
		until("posted a topic", () -> server.snsPosts().size() == 2);
		assertEquals("强烈推荐 @" + trip.nickname + "的行程：" + trip.title + " " + trip.describe, server.snsPosts().get(1).get("text"));
	}

	@Test
	public void weChatsOwnRequestsOpenTheApp() throws Exception {
		Intent get = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.COMMAND, ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX);
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(LoadView.class.getName(), next.getComponent().getClassName());
		assertEquals(ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX, next.getIntExtra(WXAPIFactory.COMMAND, 0));
		assertTrue(entry.isFinishing());

		Intent show = new Intent(get).putExtra(WXAPIFactory.COMMAND, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
				.putExtra(WXAPIFactory.EXT_INFO, "trip");
		entry = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		next = shadowOf(entry).getNextStartedActivity();
		assertEquals(LoadView.class.getName(), next.getComponent().getClassName());
		assertEquals("trip", next.getStringExtra(WXAPIFactory.EXT_INFO));
	}

	@Test
	public void settingsBindAndUnbindWeibo() throws Exception {
		ActivityController<SetsnsView> controller = Robolectric.buildActivity(SetsnsView.class).setup();
		SetsnsView set = controller.get();
		assertEquals(View.GONE, set.findViewById(R.id.re1).getVisibility());
		set.findViewById(R.id.s2).performClick();
		Intent login = launcher.settle();
		assertEquals(SNSLoginActivity.class.getName(), login.getComponent().getClassName());
		controller.pause();
		shadowOf(set).receiveResult(login, Activity.RESULT_OK, loginResult(SNSType.SINA, "林小舟在路上"));
		controller.resume();
		assertEquals(set.getString(R.string.setsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("　林小舟在路上", text(set, R.id.s2));
		assertEquals(View.VISIBLE, set.findViewById(R.id.re1).getVisibility());
		snapshot(set, "setsns");

		set.findViewById(R.id.s2).performClick();
		assertEquals(set.getString(R.string.alreadyoauthor), ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.re1).performClick();
		assertNull(UserManager.getInstance().getUserBean("SINA"));
		assertEquals("　" + set.getString(R.string.sina), text(set, R.id.s2));
		assertEquals(View.GONE, set.findViewById(R.id.re1).getVisibility());

		// A sign-in given up binds nothing.
		set.findViewById(R.id.s3).performClick();
		shadowOf(set).receiveResult(launcher.settle(), Activity.RESULT_CANCELED, null);
		assertEquals(set.getString(R.string.oauthorfail), ShadowToast.getTextOfLatestToast());
		assertNull(UserManager.getInstance().getUserBean("TENCENT"));
	}

	@Test
	public void sharingLibraryOpensSmsMmsAndEmail() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Share4Android share = ShareFactory.getShare4Android(screen);
		share.shareBySMS("看看这个游记");
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("看看这个游记", sms.getStringExtra("sms_body"));

		ArrayList<Parcelable> pictures = new ArrayList<Parcelable>();
		pictures.add(Uri.parse("file:///sdcard/a.jpg"));
		share.shareByMMS("洱海", "看看这个游记", pictures);
		Intent mms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals("image/jpeg", mms.getType());
		assertEquals(pictures.get(0), mms.getParcelableExtra(Intent.EXTRA_STREAM));

		pictures.add(Uri.parse("file:///sdcard/b.jpg"));
		share.shareByEmail("洱海", "看看这个游记", pictures);
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("洱海", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(pictures, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}
}
