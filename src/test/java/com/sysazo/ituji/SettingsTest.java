package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.ModeView;
import com.sysazo.ituji.ui.SaveView;
import com.sysazo.ituji.ui.SetView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Photo quality, GPS record mode and upload network: chosen in their screens, kept in the local DB, shown on SetView; the cover layout chosen from the save screen. */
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
	public void coverLayoutChosenWhileSavingATripIsStored() throws Exception {
		launcher.launch();
		File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", cover);
		Trip trip = new Trip();
		trip.tripid = "86000000000000820261215090000";
		trip.title = "西湖慢走";
		trip.createtime = "2026-12-15 09:00:00";
		trip.s_DefaultImage = cover.getPath();
		db().startinsertTrip(trip);
		// Opened as StarttripView opens it when a trip ends.
		Activity save = launcher.follow(new Intent(RuntimeEnvironment.getApplication(), SaveView.class).putExtra("tripid", trip.tripid));
		assertEquals(View.VISIBLE, save.findViewById(R.id.changcover).getVisibility());
		Activity mode = open(save, R.id.changcover);
		assertEquals(ModeView.class, mode.getClass());
		assertEquals("西湖慢走", text(mode, R.id.title_view));

		((GridView) mode.findViewById(R.id.defaultimgslist)).performItemClick(null, 2, 2);
		mode.findViewById(R.id.ok).performClick();
		assertTrue(mode.isFinishing());
		save.findViewById(R.id.save).performClick();
		assertEquals(3, db().queryOneTripData(trip.tripid)[0].mode);
	}
}
