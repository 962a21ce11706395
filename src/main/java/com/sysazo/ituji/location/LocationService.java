/*
 * Runs as a started Android service that tracks position from the GPS and network providers and
 * watches the device's image store. Each start registers a picture observer, a receiver for
 * STOP_SERVICE, and location and GPS-status listeners. Fixes pass a satellite-count gate and
 * isBetterLocation, then go out as a LOCATION_ACTION broadcast to this package and to the static
 * LocationChangeListener. Repeated non-available provider statuses lead to a GPS_FAIL_ACTION
 * broadcast. The flags and listeners are static, so callers set listeners through the static
 * setters and read isRunning and isavailable directly. A STOP_SERVICE broadcast or onDestroy
 * undoes the registrations.
 */
package com.sysazo.ituji.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.sysazo.ituji.multimedia.PictureObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationService extends Service implements PictureObserver.ChangeListener {

	public static final String LOCATION_ACTION = "com.sysazo.ituji.LOCATION_ACTION";
	public static final String START_SERVICE = "com.sysazo.ituji.START_SERVICE";
	public static final String STOP_SERVICE = "com.sysazo.ituji.STOP_SERVICE";
	public static final String GPS_FAIL_ACTION = "com.sysazo.ituji.GPS_FAIL_ACTION";
	public static final String LOCATION_KEY = "location";

	/**
	 * GETGPSTIME is set to the wall-clock time in seconds at each fix; GETGPSTIME1 instead counts
	 * non-available status callbacks, and STARTTIME1 scales how many are needed before a GPS
	 * failure broadcast.
	 */
	public static long GETGPSTIME = 0l;
	public static int STARTTIME = 1;
	public static long GETGPSTIME1 = 0l;
	public static int STARTTIME1 = 1;

	/**
	 * Used both as the minimum GPS update interval in milliseconds and as the window in
	 * isBetterLocation that decides whether a fix is significantly newer or older.
	 */
	public static long DURATION = 15 * 1000;//GPS位置更新频率

	/**
	 * isRunning is true from onStart until onDestroy; isavailable turns true on any fix and false
	 * when the failure broadcast is sent.
	 */
	public static boolean isRunning = false;
	public static boolean isavailable = false;
	/**
	 * When 1, every fix is reported without a satellite check; any other value needs at least
	 * three satellites listed in numSatelliteList.
	 */
	public static int CHECK = 0;

	/**
	 * Static, so a listener set before the service starts still receives fixes; the stop receiver
	 * clears it.
	 */
	private static LocationChangeListener locationListener = null;

	private static PictureChangeListener changeListener = null;

	private LocationManager mLocationManager = null;

	private LocationListener mLocationListener = null;

	/**
	 * Refilled on each satellite-status event and read by the fix handler only for its size.
	 */
	private List<GpsSatellite> numSatelliteList = null;

	private IntentFilter filter = null;

	private PictureObserver imageObserver = null;

	/**
	 * Best fix so far; replaced only when isBetterLocation accepts a new fix, and cleared on stop
	 * so the first fix after a restart is accepted unconditionally.
	 */
	private Location currentBestLocation = null;

	/**
	 * The callback carries only an event code, so the current GpsStatus is fetched from the
	 * manager each time.
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {

		// GPS状态刷新

		public void onGpsStatusChanged(int event) {

			if (null != mLocationManager) {

				GpsStatus status = mLocationManager.getGpsStatus(null);

				if (null != status) {

					updateGpsStatus(event, status);

				}

			}

		}

	};


	private BroadcastReceiver startOrStopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters here as well as in onDestroy; nulling mLocationManager and
			// mLocationListener makes onDestroy skip the second removal of updates.
			if (intent.getAction().equals(STOP_SERVICE)) {
				if (mLocationManager != null && mLocationListener != null) {
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager.removeGpsStatusListener(statusListener);
					mLocationManager = null;
					mLocationListener = null;
					currentBestLocation = null;
					locationListener = null;
				}
				LocationService.this.stopSelf();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 位置更新
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		currentBestLocation = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isRunning = true;
		// Drops the observer from an earlier start so repeated onStart calls leave just one
		// observer registered.
		if (imageObserver != null)
			getContentResolver().unregisterContentObserver(imageObserver);
		startWatchImageChange();
		// listen for stop_service
		filter = new IntentFilter();
		filter.addAction(STOP_SERVICE);
		registerReceiver(startOrStopReceiver, filter);
		// 获取位置监听器
		if (mLocationManager != null && mLocationListener != null)
			mLocationManager.removeUpdates(mLocationListener);
		// Any earlier listener was removed just above, so only this new listener receives updates
		// after a restart.
		mLocationListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				// Each status other than AVAILABLE counts once; with STARTTIME1 at 1 the 300th
				// such call resets the count, clears isavailable and broadcasts GPS_FAIL_ACTION,
				// and STARTTIME1 rising to 2 sets the next threshold at 600 calls.
				if (status != LocationProvider.AVAILABLE) {
					GETGPSTIME1 = GETGPSTIME1 + 1;
					if (GETGPSTIME1 >= STARTTIME1 * 60 * 5) {
						GETGPSTIME1 = 0l;
						if (STARTTIME == 4) {
							STARTTIME1 = 1;
						} else {
							STARTTIME1 = STARTTIME1 + 1;
						}
						isavailable = false;
						sendGPSUpdate();
					}
				}
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					isavailable = true;
					// Stored in seconds, unlike the milliseconds that Location.getTime uses.
					GETGPSTIME = (System.currentTimeMillis() / 1000);
					// Both branches broadcast the fix; isBetterLocation only decides whether
					// currentBestLocation is replaced, which changes how later fixes are judged.
					if (CHECK == 1) {
						if (isBetterLocation(location, currentBestLocation)) {
							currentBestLocation = location;
							sendLocationUpdate(location);
						} else {
							// 即使当前定位不是比上次定位好，也会定时通知更新位置
							sendLocationUpdate(location);
						}
					} else {
						// Without CHECK set to 1, a fix arriving while fewer than three satellites
						// are listed is dropped and not broadcast; the list stays empty until the
						// first satellite-status event.
						if (numSatelliteList.size() >= 3) {
							if (isBetterLocation(location, currentBestLocation)) {
								currentBestLocation = location;
								sendLocationUpdate(location);
							} else {
								// 即使当前定位不是比上次定位好，也会定时通知更新位置
								sendLocationUpdate(location);
							}
						}
					}
				}
			}
		};
		// 获得卫星集合
		numSatelliteList = new ArrayList<GpsSatellite>();
		// 利用GPS模块更新位置，15秒更新一次位置信息并回调该方法
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DURATION,
				0.0f, mLocationListener);
		// 加入使用网络定位当做定位参考
		try{
			// Network fixes have no minimum time or distance; any failure here is ignored, which
			// leaves GPS as the only source.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0l, 0.0f,
					mLocationListener);
		}catch(Exception e){
			
		}

		// 获取以前的能够定位的位置
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// 添加一个当前卫星的变化监听器
		mLocationManager.addGpsStatusListener(statusListener);
		// Event code 0 is not GPS_EVENT_SATELLITE_STATUS, so this call changes nothing and the
		// null status is never read.
		updateGpsStatus(0, null);

		// The network's last-known fix is considered only when GPS has none.
		if (location == null) {
			// 使用网络定位，作为定位参考
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				if (isBetterLocation(location, currentBestLocation)) {
					// 当前位置位置还是查过上次保持的的位置才把它当做当前的有效位置
					if (CHECK == 1) {
						currentBestLocation = location;
						sendLocationUpdate(location);
					} else {
						// This seeding path needs more than three satellites, one more than the
						// live-fix check needs.
						if (numSatelliteList.size() > 3) {
							currentBestLocation = location;
							sendLocationUpdate(location);
						}
					}

				}
			}
		}
	}

	/**
	 * Rebuilds numSatelliteList only on satellite-status events, so other events keep the previous
	 * list; the loop also ends once count passes getMaxSatellites.
	 */
	private void updateGpsStatus(int event, GpsStatus status) {

		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {

			int maxSatellites = status.getMaxSatellites();

			Iterator<GpsSatellite> it = status.getSatellites().iterator();

			numSatelliteList.clear();

			int count = 0;

			while (it.hasNext() && count <= maxSatellites) {

				GpsSatellite s = it.next();

				numSatelliteList.add(s);

				count++;

			}

		}

	}

	/**
	 * Latitude goes in index 0 and longitude in index 1 of the double array under LOCATION_KEY,
	 * and setPackage keeps the broadcast inside this app; the static listener then gets the full
	 * Location. A null location sends nothing.
	 */
	private void sendLocationUpdate(Location location) {
		Intent intent = new Intent();
		if (location != null) {
			double[] loca = new double[2];
			loca[0] = location.getLatitude();
			loca[1] = location.getLongitude();
			intent.putExtra(LOCATION_KEY, loca);
			intent.setAction(LOCATION_ACTION);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			if (locationListener != null)
				locationListener.onCurrentLocation(location);
		}
	}

	private void sendGPSUpdate() {
		Intent intent = new Intent();
		intent.setAction(GPS_FAIL_ACTION);
		sendBroadcast(intent);
	}

	/**
	 * Expects onStart to have run, since the stop receiver is unregistered here without a check.
	 */
	@Override
	public void onDestroy() {
		// 解绑定
		if (mLocationManager != null)
			mLocationManager.removeGpsStatusListener(statusListener);
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
		this.unregisterReceiver(startOrStopReceiver);
		mLocationListener = null;

		currentBestLocation = null;
		filter = null;
		if (imageObserver != null)
			getContentResolver().unregisterContentObserver(imageObserver);
		isRunning = false;
	}

	/**
	 * Receives changes from the observer made in startWatchImageChange and forwards the path only
	 * when a PictureChangeListener is set.
	 */
	@Override
	public void onChange(String path) {
		if (changeListener != null)
			changeListener.onPictureChange(path);

	}


	private void startWatchImageChange() {
		// The Handler is created on the thread calling onStart, so observer callbacks are posted
		// to that thread.
		imageObserver = new PictureObserver(this, new Handler());
		imageObserver.setChangeListener(this);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://media/external/images/media"), false,
				imageObserver);
	}

	/**
	 * 为了识别更精准的位置采取的更换位置的办法
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		// Worked cases with DURATION 15000 ms: a fix 20 s newer is accepted outright and one 20 s
		// older is rejected. Within 15 s, accuracy 20 m against a best of 30 m is accepted as more
		// accurate. 250 m against 30 m (delta 220) is rejected even if newer, because it exceeds
		// the 200 m limit for the same-provider rule.
		boolean usable = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			usable = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > DURATION;
			boolean isSignificantlyOlder = timeDelta < -DURATION;
			boolean isNewer = timeDelta > 0;

			// If it's been more than DURATION since the current location,
			// use the new location
			if (isSignificantlyNewer) {
				usable = true;
				// If the new location is more than DURATION older, it is
				// treated as worse
			} else if (isSignificantlyOlder) {
				usable = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					usable = true;
				} else if (isNewer && !isLessAccurate) {
					usable = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					usable = true;
				}
			}
		}
		return usable;
	}

	/**
	 * Two null providers match; one null and one non-null do not.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * The static setters replace the listener for every service instance; passing null stops the
	 * callbacks.
	 */
	public static void setLocationListener(LocationChangeListener locationListener) {
		LocationService.locationListener = locationListener;
	}

	public static LocationChangeListener getLocationListener() {
		return locationListener;
	}

	public static void setPictureChangeListener(PictureChangeListener changeListener) {
		LocationService.changeListener = changeListener;
	}

	public static PictureChangeListener getChangeListener() {
		return changeListener;
	}

	public interface LocationChangeListener {
		public void onCurrentLocation(Location location);
	}

	public interface PictureChangeListener {
		public void onPictureChange(String path);
	}

}
