// Stand-in for the Baidu map SDK's BMapManager (not served by any registry): no map engine; its location manager passes on the platform's GPS/network fixes.
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BMapManager {

	// The type of the listener that init accepts.
	public interface GeneralListener {
	}

	private MapLocationManager locationManager;

	public BMapManager(Application app) {
		locationManager = new MapLocationManager(app);
	}

	// There is no map engine to authorize, start or stop.
	public void init(String key, GeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public MapLocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Hands the platform LocationManager's fixes (GPS and network, whichever are enabled) to its
	 * listeners on the main thread. A new listener first gets the last known fix, if there is one.
	 */
	public static class MapLocationManager implements android.location.LocationListener {

		private static final String[] PROVIDERS = { android.location.LocationManager.GPS_PROVIDER,
				android.location.LocationManager.NETWORK_PROVIDER };

		private android.location.LocationManager platform;
		private Handler handler = new Handler(Looper.getMainLooper());
		private List<LocationListener> listeners = new ArrayList<LocationListener>();

		MapLocationManager(Context context) {
			platform = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		public void requestLocationUpdates(final LocationListener listener) {
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
			Location last = null;
			for (String provider : PROVIDERS) {
				if (platform.isProviderEnabled(provider)) {
					if (listeners.size() == 1) {
						platform.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
					}
					Location l = platform.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
			if (last != null) {
				final Location fix = last;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listeners.contains(listener)) {
							listener.onLocationChanged(fix);
						}
					}
				});
			}
		}

		public void removeUpdates(LocationListener listener) {
			if (listeners.remove(listener) && listeners.isEmpty()) {
				platform.removeUpdates(this);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
				listener.onLocationChanged(location);
			}
		}
	}
}
