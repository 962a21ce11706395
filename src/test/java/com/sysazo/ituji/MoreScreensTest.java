package com.sysazo.ituji;

import android.app.Activity;
import android.view.View;

/** Screens reached from the menu's "more": the app is started, its first run passed, and "more" opened. */
public abstract class MoreScreensTest extends AppTest {
	/** From the start (LoadView, Welcome's arrow, Home) through the menu to MoreView. */
	protected Activity more() throws Exception {
		Activity welcome = launcher.launch();
		Activity home = open(welcome, R.id.jiantou);
		home.findViewById(R.id.menu).performClick();
		return open(home, R.id.more);
	}

	/** Taps the view and follows the app to the screen it opens. */
	protected Activity open(Activity screen, int id) throws Exception {
		return open(screen.getWindow().getDecorView(), id);
	}

	protected Activity open(View screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return launcher.follow(launcher.settle());
	}
}
