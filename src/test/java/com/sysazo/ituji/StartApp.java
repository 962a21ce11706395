package com.sysazo.ituji;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The README's start command: starts the app from its launcher and shows where it stops to wait for the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Launcher launcher = new Launcher();
		Activity waiting = launcher.launch();
		int n = 0;
		for (Activity screen : launcher.screens) {
			File png = new File("target/screens/" + (++n) + "-" + screen.getClass().getSimpleName() + ".png");
			Launcher.snapshot(screen, png);
			System.out.println("passed " + screen.getClass().getSimpleName() + " -> " + png);
		}
		System.out.println("waiting for the user on: " + waiting.getClass().getSimpleName());
	}
}
