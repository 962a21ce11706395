package com.sysazo.ituji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sysazo.ituji.sql.DBHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Runs the app against the replacement server, which the setting ituji.server points it at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Launcher launcher;
	protected Server server;

	@Before
	public void startServer() throws Exception {
		launcher = new Launcher();
		server = Server.start(0);
		System.setProperty("ituji.server", "http://127.0.0.1:" + server.port());
	}

	/** The first run, then a login remembered as the login screen stores it: the next start signs in with it. */
	protected void rememberLogin(String email, String password) throws Exception {
		launcher.launch();
		storeLogin(email, password);
	}

	/** A login remembered as the login screen stores it. */
	protected static void storeLogin(String email, String password) {
		db().insertLogin(email, password);
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("autologin", 1).commit();
	}

	/** The app's local database. */
	protected static DBHelper db() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.getInstance();
		return db;
	}

	/** Taps a view; returns what the app started, if anything. */
	protected Intent tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return launcher.settle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the main thread and background work run until done (20 s at most). */
	protected static void until(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(what, done.getAsBoolean());
	}

	@After
	public void stopServer() throws Exception {
		Launcher.stopAll();
		System.clearProperty("ituji.server");
		server.stop();
	}
}
