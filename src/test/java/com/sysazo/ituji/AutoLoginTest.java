package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.HomeView;
import com.sysazo.ituji.ui.SplashView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class AutoLoginTest extends AppTest {
	private SharedPreferences remember(String email, String password) throws Exception {
		rememberLogin(email, password);
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	@Test
	public void rememberedLoginSignsInFromLoadViewThenFromSplashView() throws Exception {
		SharedPreferences data = remember("lin@example.com", "pass123");
		Activity home = new Launcher().launch();
		assertEquals(HomeView.class, home.getClass());
		assertEquals("10001", Configs.sysuser.uid);
		assertEquals("10001", data.getString("uid", null));

		// Home stored the server's splash picture: the next start shows it, then signs in again.
		assertTrue(new File(data.getString("splash", "")).isFile());
		Launcher next = new Launcher();
		home = next.launch();
		assertEquals(SplashView.class, next.screens.get(1).getClass());
		assertEquals(HomeView.class, home.getClass());
		assertEquals("10001", Configs.sysuser.uid);
	}

	@Test
	public void wrongRememberedPasswordOpensHomeSignedOut() throws Exception {
		SharedPreferences data = remember("lin@example.com", "wrong");
		assertEquals(HomeView.class, new Launcher().launch().getClass());
		assertNull(Configs.sysuser);
		assertNull(data.getString("uid", null));
	}
}
