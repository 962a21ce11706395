package com.sysazo.ituji;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric refuses the GpsStatus listener on every API level past R, while Android refuses it only to apps
 * that target past R; this app targets 22, so here, as on a phone, the listener is taken, and hears the
 * satellites that {@link #simulateSatellites(int)} reports.
 */
@Implements(LocationManager.class)
public class LegacyLocationManagerShadow extends ShadowLocationManager {
	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	private GnssStatus satellites = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(satellites, 0);
	}

	/** The GPS chip now sees count satellites, all used in the fix; the status listeners hear of it. */
	public void simulateSatellites(int count) {
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int svid = 1; svid <= count; svid++) {
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f);
		}
		satellites = builder.build();
		for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsStatusListeners)) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
