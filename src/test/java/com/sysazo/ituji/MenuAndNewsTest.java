package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.HomeView;
import com.sysazo.ituji.ui.LoginView;
import com.sysazo.ituji.ui.MessageView;
import com.sysazo.ituji.ui.MoreView;
import com.sysazo.ituji.ui.MylocalTripView;
import com.sysazo.ituji.ui.Welcome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/** The side menu, leaving the app, and the background check for news, activities and sign-in. */
public class MenuAndNewsTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences data = app.getSharedPreferences("data", 0);

	private int unseenActivities() {
		Object[] rows = db().querynewActivity();
		return rows == null ? 0 : rows.length;
	}

	@Test
	public void menuShowsSignedInUserAndBadgesAndOpensScreens() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		Launcher later = new Launcher();
		Activity home = later.launch();
		until("news and activities checked", () -> "10001".equals(data.getString("newuser", null)) && unseenActivities() == 2);

		assertFalse(home.findViewById(R.id.username).isShown());
		home.findViewById(R.id.menu).performClick();
		assertTrue(home.findViewById(R.id.username).isShown());
		assertEquals("林小舟(" + home.getString(R.string.alreadylogin) + ")", text(home, R.id.username));
		assertEquals(View.VISIBLE, home.findViewById(R.id.dnews).getVisibility());
		assertEquals("5", text(home, R.id.dnews));
		assertEquals("2", text(home, R.id.anews));

		home.findViewById(R.id.more).performClick();
		Activity more = later.follow(later.settle());
		assertEquals(MoreView.class, more.getClass());
		assertTrue(home.isFinishing());

		// The same menu in the next screen; a count stored for another account is not shown.
		data.edit().putString("newuser", "10002").commit();
		more.findViewById(R.id.goback).performClick();
		assertTrue(more.findViewById(R.id.username).isShown());
		assertEquals(View.GONE, more.findViewById(R.id.dnews).getVisibility());
		more.findViewById(R.id.mytrip).performClick();
		assertEquals(MylocalTripView.class.getName(), later.settle().getComponent().getClassName());
		more.findViewById(R.id.dongtai).performClick();
		assertEquals(MessageView.class.getName(), later.settle().getComponent().getClassName());
	}

	@Test
	public void signedOutMenuOffersLoginAndSendsDongtaiToLogin() throws Exception {
		launcher.launch();
		Launcher later = new Launcher();
		Activity home = later.launch();
		home.findViewById(R.id.menu).performClick();
		assertEquals(home.getString(R.string.clog), text(home, R.id.username));
		assertEquals(View.GONE, home.findViewById(R.id.dnews).getVisibility());

		home.findViewById(R.id.dongtai).performClick();
		assertEquals(LoginView.class.getName(), later.settle().getComponent().getClassName());
	}

	@Test
	public void exitAsksThenStopsServicesAndSignsOut() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		Activity home = new Launcher().launch();
		assertEquals("10001", data.getString("uid", null));

		// Menu "exit" asks; cancel keeps the app.
		home.findViewById(R.id.menu).performClick();
		home.findViewById(R.id.exit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());

		// BACK asks the same; confirm ends the app.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.close_app), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertNull(data.getString("uid", null));
		assertNull(Configs.sysuser);
		Set<String> stopped = new HashSet<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(intent.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.contains("com.sysazo.ituji.location.LocationService"));
		assertTrue(stopped.toString(), stopped.contains("com.sysazo.ituji.service.BatteryService"));
	}

	@Test
	public void signedInCheckStoresNewsCountNotifiesAndStoresActivities() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		new Launcher().launch();
		until("news counted", () -> "10001".equals(data.getString("newuser", null)));
		assertEquals(5, data.getInt("newcount", 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(521);
		assertEquals(app.getString(R.string.ni) + 5 + app.getString(R.string.dt),
				shadowOf(note).getContentText().toString());
		until("activities stored", () -> unseenActivities() == 2);
		assertEquals("2024-06-01 09:00:00", data.getString("activitytime", null));
	}

	@Test
	public void withoutUidTheCheckSignsInWithTheRememberedLogin() throws Exception {
		Activity welcome = launcher.launch();
		assertEquals(Welcome.class, welcome.getClass());
		storeLogin("lin@example.com", "pass123");

		welcome.findViewById(R.id.jiantou).performClick();
		Activity home = launcher.follow(launcher.settle());
		assertEquals(HomeView.class, home.getClass());
		until("signed in in the background", () -> Configs.sysuser != null);
		assertEquals("10001", Configs.sysuser.uid);
		assertEquals("10001", data.getString("uid", null));
		home.findViewById(R.id.menu).performClick();
		assertEquals("林小舟(" + home.getString(R.string.alreadylogin) + ")", text(home, R.id.username));
	}
}
