package com.sysazo.ituji;

import com.sysazo.ituji.sql.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.getInstance();
		db.insertLogin(email, password);
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("autologin", 1).commit();
	}

	@After
	public void stopServer() throws Exception {
		Launcher.stopAll();
		System.clearProperty("ituji.server");
		server.stop();
	}
}
