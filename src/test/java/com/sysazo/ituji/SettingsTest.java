package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.ui.SetView;

import org.junit.Test;

/** Photo quality, GPS record mode and upload network: chosen in their screens, kept in the local DB, shown on SetView. */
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
}
