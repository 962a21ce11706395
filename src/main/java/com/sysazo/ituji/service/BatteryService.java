package com.sysazo.ituji.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sysazo.ituji.telephony.BatteryReceiver;

/**
 * Keeps BatteryReceiver registered for battery changes while it runs. That broadcast can only be
 * received by a registered receiver, not from the manifest.
 */
public class BatteryService extends Service {

	private BatteryReceiver batteryReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
