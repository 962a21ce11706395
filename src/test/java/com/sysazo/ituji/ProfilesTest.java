package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.CenterView;
import com.sysazo.ituji.ui.ChooseTypeView;
import com.sysazo.ituji.ui.EditInformationView;
import com.sysazo.ituji.ui.MyServerTripView;
import com.sysazo.ituji.ui.MyselfView;
import com.sysazo.ituji.ui.OtherCenterView;
import com.sysazo.ituji.ui.TripInfoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The own profile (CenterView from the menu, MyselfView from an avatar) and the trip lists it opens. */
public class ProfilesTest extends SignedInTest {

	@Test
	public void centerFromTheMenuShowsCountsAndPagesMyPrivateTrips() throws Exception {
		Activity center = fromMenu(signedIn("lin@example.com", "pass123"), R.id.center);
		assertEquals(CenterView.class, center.getClass());
		assertEquals("林小舟", text(center, R.id.nickname));
		assertEquals(center.getString(R.string.place) + "杭州", text(center, R.id.location));
		assertEquals(center.getString(R.string.fans) + "(2)", text(center, R.id.fans));
		assertEquals(center.getString(R.string.foucs) + "(2)", text(center, R.id.focus));
		assertEquals(center.getString(R.string.privates) + "(6)", text(center, R.id.pritrip));
		assertEquals(center.getString(R.string.want) + "(1)", text(center, R.id.want));

		Activity trips = launcher.follow(tap(center, R.id.pritrip));
		assertEquals(MyServerTripView.class, trips.getClass());
		ListView list = (ListView) trips.findViewById(R.id.listview);
		assertEquals(5, column(list, R.id.title_view).size());
		assertEquals("普陀山", column(list, R.id.title_view).get(0));
		// The user scrolls to the last row and lets go: the next page is added.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, total - 3, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		launcher.settle();
		assertEquals(6, column(list, R.id.title_view).size());
		assertEquals("苏州园林（私密）", column(list, R.id.title_view).get(5));

		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		Intent open = launcher.settle();
		assertEquals(TripInfoView.class.getName(), open.getComponent().getClassName());
		assertEquals("苏州园林（私密）", ((Trip) open.getSerializableExtra("trip")).title);
		assertEquals(2, open.getIntExtra("flag", 0));
	}

	@Test
	public void avatarOpensMyselfViewWhoseWantedTripsLeadToTheirOwners() throws Exception {
		Activity myself = launcher.follow(avatar(signedIn("lin@example.com", "pass123"), "西湖一日"));
		assertEquals(MyselfView.class, myself.getClass());
		assertEquals(View.GONE, myself.findViewById(R.id.menu).getVisibility());
		assertEquals(View.GONE, myself.findViewById(R.id.start).getVisibility());
		assertEquals(myself.getString(R.string.publics) + "(3)", text(myself, R.id.pubtrip));
		Intent edit = tap(myself, R.id.edit);
		assertEquals(EditInformationView.class.getName(), edit.getComponent().getClassName());
		assertEquals("lin@example.com", ((UserInfo) edit.getSerializableExtra("userinfo")).email);

		Activity wanted = launcher.follow(tap(myself, R.id.want));
		assertEquals(myself.getString(R.string.want), text(wanted, R.id.top_title));
		ListView list = (ListView) wanted.findViewById(R.id.listview);
		assertEquals(Arrays.asList("长城徒步"), column(list, R.id.title_view));
		assertEquals("陈远行", column(list, R.id.name_view).get(0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.header_view).performClick();
		Intent owner = launcher.settle();
		assertEquals(OtherCenterView.class.getName(), owner.getComponent().getClassName());
		assertEquals("10002", ((UserInfo) owner.getSerializableExtra("userinfo")).uid);
	}

	@Test
	public void startFromTheCenterChoosesATripTypeUnlessTheBatteryIsLow() throws Exception {
		Activity center = fromMenu(signedIn("lin@example.com", "pass123"), R.id.center);
		SharedPreferences data = center.getSharedPreferences("data", 0);
		data.edit().putInt("batterylevel", 15).commit();
		assertNull(tap(center, R.id.start));
		assertEquals(center.getString(R.string.starttripfail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		data.edit().putInt("batterylevel", 80).commit();
		assertEquals(ChooseTypeView.class.getName(), tap(center, R.id.start).getComponent().getClassName());
		assertEquals(3, Configs.gpsfrom);
	}
}
