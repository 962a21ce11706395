package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/** Opens a server trip from Home, as the user does, for the trip page, moment and comment tests. */
public abstract class TripScreensTest extends AppTest {

	/** First run; with an e-mail, a login remembered as the login screen stores it. Then a later start opens Home. */
	protected Activity home(String email, String password) throws Exception {
		if (email != null) {
			rememberLogin(email, password);
		} else {
			launcher.launch();
		}
		launcher = new Launcher();
		return launcher.launch();
	}

	/** Taps the cover in the Home row of the trip with this title and follows to its page. */
	protected Activity openTrip(Activity home, String title) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.listview);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.title_view);
			if (name != null && title.equals(name.getText().toString())) {
				return tapAndFollow(row.findViewById(R.id.icon_view));
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the view and follows to the screen the app opens. */
	protected Activity tapAndFollow(View view) throws Exception {
		view.performClick();
		return launcher.follow(launcher.settle());
	}

	/** The user taps the box, types, picks a face from the panel and sends; returns the screen the app opens, if any. */
	protected Intent write(Activity screen, String words, int face) throws Exception {
		EditText box = (EditText) screen.findViewById(R.id.content_view);
		box.requestFocus();
		shadowOf(screen).setCurrentFocus(box);
		box.setText(words);
		box.setSelection(words.length());
		if (face >= 0) {
			screen.findViewById(R.id.menu2).performClick();
			GridView faces = (GridView) screen.findViewById(R.id.imglist);
			faces.performItemClick(faces.getAdapter().getView(face, null, faces), face, face);
		}
		screen.findViewById(R.id.send).performClick();
		return launcher.settle();
	}

	/** The user scrolls the list to its last row and lets go. */
	protected void scrollToEnd(ListView list) throws Exception {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, Math.max(0, total - 3), Math.min(3, total), total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
	}

	protected static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	protected static void snapshot(Activity screen, String name) throws Exception {
		Launcher.snapshot(screen, new File("target/screens/" + name + ".png"));
	}
}
