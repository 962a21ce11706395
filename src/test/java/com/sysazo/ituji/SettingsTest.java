package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.ModeView;
import com.sysazo.ituji.ui.SetView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Photo quality, GPS record mode and upload network: chosen in their screens, kept in the local DB, shown on SetView; the cover layout chosen from a trip's editor. */
public class SettingsTest extends MoreScreensTest {
	@Test
	public void choicesAreStoredAndShownOnSetView() throws Exception {
		Activity more = more();
		Activity set = open(more, R.id.s1);
		assertEquals(SetView.class, set.getClass());
		// The first run leaves medium quality, the map mode and upload on any network.
		assertEquals(set.getString(R.string.set2), text(set, R.id.zl));
		assertEquals(set.getString(R.string.mode1), text(set, R.id.mode));
		assertEquals(set.getString(R.string.net2), text(set, R.id.net));

		open(set, R.id.s2).findViewById(R.id.p4).performClick();
		open(set, R.id.s3).findViewById(R.id.p2).performClick();
		open(set, R.id.s4).findViewById(R.id.p1).performClick();
		SystemInfo stored = db().querySystemData()[0];
		assertEquals("3", stored.active);
		assertEquals("60", stored.gps_set);
		assertEquals("0", stored.upload);
		assertEquals(60, Configs.gpstype);

		set = open(more, R.id.s1);
		assertEquals(set.getString(R.string.set3), text(set, R.id.zl));
		assertEquals(set.getString(R.string.mode2), text(set, R.id.mode));
		assertEquals(set.getString(R.string.net1), text(set, R.id.net));
		// The first option is the original picture.
		open(set, R.id.s2).findViewById(R.id.p1).performClick();
		assertEquals("4", db().querySystemData()[0].active);
	}

	@Test
	public void wifiOnlyStartsNoUploadOnTheMobileNetwork() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		Trip trip = LocalTripsTest.recordTrip("15", "西湖慢走");
		launcher = new Launcher();
		Activity home = launcher.launch();
		home.findViewById(R.id.menu).performClick();
		open(open(open(home, R.id.more), R.id.s1), R.id.s4).findViewById(R.id.p1).performClick();
		// Robolectric's phone is on its mobile network: the tap toasts and no trip file is built or sent.
		launcher = new Launcher();
		Activity upload = open(LocalTripsTest.row(LocalTripsTest.openMyTrips(launcher), 0), R.id.b1);
		upload.findViewById(R.id.ok).performClick();
		launcher.settle();
		assertEquals(upload.getString(R.string.upwifionly), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db().queryOneTripData(trip.tripid)[0].upstate);
	}

	@Test
	public void coverLayoutChosenWhileEditingATripIsStored() throws Exception {
		launcher.launch();
		Trip trip = LocalTripsTest.recordTrip("15", "西湖慢走");
		launcher = new Launcher();
		Activity myTrips = LocalTripsTest.openMyTrips(launcher);
		Activity edit = open(LocalTripsTest.row(myTrips, 0), R.id.b2);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.changcover).getVisibility());
		Activity mode = open(edit, R.id.changcover);
		assertEquals(ModeView.class, mode.getClass());
		assertEquals("西湖慢走", text(mode, R.id.title_view));

		((GridView) mode.findViewById(R.id.defaultimgslist)).performItemClick(null, 2, 2);
		mode.findViewById(R.id.ok).performClick();
		assertTrue(mode.isFinishing());
		edit.findViewById(R.id.ok).performClick();
		assertEquals(3, db().queryOneTripData(trip.tripid)[0].mode);
	}
}
