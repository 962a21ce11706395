package com.sysazo.ituji;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@After
	public void stopServer() throws Exception {
		Launcher.stopAll();
		System.clearProperty("ituji.server");
		server.stop();
	}
}
