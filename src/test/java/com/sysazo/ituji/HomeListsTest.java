package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.ui.LoginView;
import com.sysazo.ituji.ui.MyselfView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.TripInfoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeListsTest extends AppTest {
	private Activity home;

	/** A later start of the app (after the first run), which opens Home. */
	private void openHome() throws Exception {
		launcher = new Launcher();
		home = launcher.launch();
	}

	/** Opens the list popup under the title and taps one of its entries; returns what the app started. */
	private Intent choose(int item) throws Exception {
		home.findViewById(R.id.menu_list).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return launcher.settle();
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.listview);
	}

	/** The row view at list position (the header is position 0). */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/** Titles of the rows the list shows, without header and footer. */
	private List<String> titles() {
		ListAdapter adapter = list().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = list().getHeaderViewsCount(); i < adapter.getCount() - list().getFooterViewsCount(); i++) {
			titles.add(((TextView) row(i).findViewById(R.id.title_view)).getText().toString());
		}
		return titles;
	}

	private Intent tapRow(int position) throws Exception {
		list().performItemClick(row(position), position, position);
		return launcher.settle();
	}

	private static void assertOpensTrip(Intent intent, String title) {
		assertEquals(TripInfoView.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, ((Trip) intent.getSerializableExtra("trip")).title);
		assertEquals(1, intent.getIntExtra("flag", 0));
	}

	@Test
	public void recommendedListIsCachedAndNewestListFollowsFromThePopup() throws Exception {
		launcher.launch();
		openHome();
		assertEquals(Arrays.asList("黄山看日出", "布达拉宫", "西安城墙骑行", "外滩夜景", "长城徒步", "西湖一日"), titles());
		DBHelper db = new DBHelper(home);
		db.getInstance();
		assertEquals(6, db.queryBorrowtrip(1, 1, 10).length);
		row(2).findViewById(R.id.icon_view).performClick();
		assertOpensTrip(launcher.settle(), "布达拉宫");

		// The browse cache keeps each trip once (its tripid is unique there), so the newest list leaves out the
		// trips that the recommended list cached.
		choose(R.id.newest);
		assertEquals(Arrays.asList("哈尔滨冰雪大世界", "青岛啤酒节", "洱海环湖", "鼓浪屿漫步", "漓江竹筏", "成都吃一圈"), titles());
	}

	@Test
	public void hotListComesFromTheCacheAndPullToRefreshReplacesIt() throws Exception {
		launcher.launch();
		// A hot list cached at an earlier start.
		Trip stale = new Trip();
		stale.tripid = "1";
		stale.title = "旧的热门";
		stale.catalog = "0";
		stale.mode = 1;
		stale.modifytime = "2020-01-01 00:00:00";
		stale.type = 2;
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.getInstance();
		db.insertBorrowTrip(stale);
		openHome();

		choose(R.id.hot);
		assertEquals(Arrays.asList("旧的热门"), titles());
		shadowOf(list()).getHeaderViews().get(0).findViewById(R.id.refresh_view).performClick();
		launcher.settle();
		// The server's ten hot trips, less those the recommended list cached.
		assertEquals(Arrays.asList("哈尔滨冰雪大世界", "青岛啤酒节", "洱海环湖", "鼓浪屿漫步", "成都吃一圈"), titles());
	}

	@Test
	public void searchShowsNoTripImageOrResultsAndARowOpensTheTrip() throws Exception {
		launcher.launch();
		openHome();
		choose(R.id.search);
		EditText keyword = (EditText) home.findViewById(R.id.keyword);
		// The user taps the field (Robolectric's getCurrentFocus answers what its shadow was told).
		keyword.requestFocus();
		shadowOf(home).setCurrentFocus(keyword);
		keyword.setText("火星");
		home.findViewById(R.id.seacrch_view).performClick();
		launcher.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.notrip).getVisibility());

		keyword.setText("陈远行");
		home.findViewById(R.id.seacrch_view).performClick();
		launcher.settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home).getVisibility());
		assertEquals(Arrays.asList("黄山看日出", "西安城墙骑行", "长城徒步"), titles());
		assertOpensTrip(tapRow(2), "西安城墙骑行");
	}

	@Test
	public void nearListFollowsTheFirstGpsFixPagesAndARowOpensTheTrip() throws Exception {
		launcher.launch();
		openHome();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		((LegacyLocationManagerShadow) shadowOf(lm)).simulateSatellites(4);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Beside the West Lake in Hangzhou.
		fix.setLongitude(120.16);
		fix.setLatitude(30.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		launcher.settle();

		choose(R.id.near);
		assertEquals(10, titles().size());
		assertEquals(Arrays.asList("西湖一日", "外滩夜景"), titles().subList(0, 2));
		assertOpensTrip(tapRow(1), "西湖一日");
		// The user scrolls to the last row and lets go: the next page follows.
		AbsListView.OnScrollListener scroll = shadowOf(list()).getOnScrollListener();
		int total = list().getAdapter().getCount();
		scroll.onScroll(list(), total - 3, 3, total);
		scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
		assertEquals(12, titles().size());
	}

	@Test
	public void followedTripsNeedLoginAndListWhoIFollow() throws Exception {
		launcher.launch();
		openHome();
		assertEquals(LoginView.class.getName(), choose(R.id.attention).getComponent().getClassName());

		storeLogin("lin@example.com", "pass123");
		openHome();
		choose(R.id.attention);
		// The trips of 10002 and 10003, less those the recommended list cached.
		assertEquals(Arrays.asList("周末家门口（好友可见）", "青岛啤酒节", "成都吃一圈"), titles());
	}

	@Test
	public void authorAvatarOpensOwnOrOtherProfile() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		openHome();
		List<String> titles = titles();
		row(1 + titles.indexOf("长城徒步")).findViewById(R.id.header_view).performClick();
		Intent other = launcher.settle();
		assertEquals(OtherCenterView.class.getName(), other.getComponent().getClassName());
		assertEquals("10002", ((UserInfo) other.getSerializableExtra("userinfo")).uid);

		row(1 + titles.indexOf("西湖一日")).findViewById(R.id.header_view).performClick();
		Intent own = launcher.settle();
		assertEquals(MyselfView.class.getName(), own.getComponent().getClassName());
		assertEquals("10001", ((UserInfo) own.getSerializableExtra("userinfo")).uid);
	}
}
