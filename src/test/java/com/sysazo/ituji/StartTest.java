package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sysazo.ituji.ui.HomeView;
import com.sysazo.ituji.ui.LoadView;
import com.sysazo.ituji.ui.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstRunOpensWelcomeAndLaterRunsOpenHome() throws Exception {
		Launcher first = new Launcher();
		Activity waiting = first.launch();
		assertEquals(LoadView.class, first.screens.get(0).getClass());
		assertEquals(Welcome.class, waiting.getClass());
		String dbpath = first.screens.get(0).getSharedPreferences("data", 0).getString("dbpath", null);
		assertTrue(dbpath, new File(dbpath).length() > 0);

		Launcher later = new Launcher();
		waiting = later.launch();
		assertEquals(LoadView.class, later.screens.get(0).getClass());
		assertEquals(HomeView.class, waiting.getClass());
	}
}
