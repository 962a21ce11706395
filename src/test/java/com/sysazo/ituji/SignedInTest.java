package com.sysazo.ituji;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Drives the signed-in screens: profiles, follow and fan lists, news. */
public abstract class SignedInTest extends AppTest {

	/** A later start of the app, signed in with a login remembered at the first run; returns Home. */
	protected Activity signedIn(String email, String password) throws Exception {
		rememberLogin(email, password);
		launcher = new Launcher();
		return launcher.launch();
	}

	/** Home's side menu, then one of its items; returns the screen it opens. */
	protected Activity fromMenu(Activity home, int item) throws Exception {
		home.findViewById(R.id.menu).performClick();
		home.findViewById(item).performClick();
		return launcher.follow(launcher.settle());
	}

	/** The text of the given view in each row of the list, headers and footers left out. */
	protected static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps the author's avatar on the row of Home's list that shows the trip; returns what the app started. */
	protected Intent avatar(Activity home, String title) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.listview);
		int row = list.getHeaderViewsCount() + column(list, R.id.title_view).indexOf(title);
		list.getAdapter().getView(row, null, list).findViewById(R.id.header_view).performClick();
		return launcher.settle();
	}
}
