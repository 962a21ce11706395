package com.sysazo.ituji.location;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * The application. It holds the one map manager that every map screen shares; a screen that finds
 * it null creates it again.
 */
public class BMapApiDemoApp extends Application {

	public BMapManager mBMapMan = null;

	// 地图授权key
	public String mStrKey = "YOUR_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	// 地图引擎的通用事件监听
	public static class MyGeneralListener implements BMapManager.GeneralListener {
	}
}
