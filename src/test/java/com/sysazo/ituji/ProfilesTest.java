package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.ui.CenterView;
import com.sysazo.ituji.ui.MyServerTripView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.TripInfoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The own profile (CenterView from the menu, MyselfView from an avatar) and the trip lists it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesTest extends AppTest {

	/** A later start of the app, signed in with a login remembered at the first run. */
	private Activity signedIn(String email, String password) throws Exception {
		launcher.launch();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.getInstance();
		db.insertLogin(email, password);
		RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putInt("autologin", 1).commit();
		launcher = new Launcher();
		return launcher.launch();
	}

	/** Home's menu, then its item. */
	private Activity fromMenu(Activity home, int item) throws Exception {
		home.findViewById(R.id.menu).performClick();
		home.findViewById(item).performClick();
		return launcher.follow(launcher.settle());
	}

	private Intent tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return launcher.settle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_view)).getText().toString());
		}
		return titles;
	}

	@Test
	public void centerFromTheMenuShowsCountsAndPagesMyPrivateTrips() throws Exception {
		Activity center = fromMenu(signedIn("lin@example.com", "pass123"), R.id.center);
		assertEquals(CenterView.class, center.getClass());
		Launcher.snapshot(center, new File("target/screens/CenterView.png"));
		assertEquals("林小舟", text(center, R.id.nickname));
		assertEquals(center.getString(R.string.place) + "杭州", text(center, R.id.location));
		assertEquals(center.getString(R.string.fans) + "(2)", text(center, R.id.fans));
		assertEquals(center.getString(R.string.foucs) + "(2)", text(center, R.id.focus));
		assertEquals(center.getString(R.string.privates) + "(6)", text(center, R.id.pritrip));
		assertEquals(center.getString(R.string.want) + "(1)", text(center, R.id.want));

		Activity trips = launcher.follow(tap(center, R.id.pritrip));
		assertEquals(MyServerTripView.class, trips.getClass());
		ListView list = (ListView) trips.findViewById(R.id.listview);
		Launcher.snapshot(trips, new File("target/screens/MyServerTripView.png"));
		assertEquals(5, titles(list).size());
		assertEquals("普陀山", titles(list).get(0));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, total - 3, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
		assertEquals(6, titles(list).size());
		assertEquals("苏州园林（私密）", titles(list).get(5));

		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		Intent open = launcher.settle();
		assertEquals(TripInfoView.class.getName(), open.getComponent().getClassName());
		assertEquals("苏州园林（私密）", ((Trip) open.getSerializableExtra("trip")).title);
		assertEquals(2, open.getIntExtra("flag", 0));
	}
}
