// Stand-in for the Baidu map SDK's CoordinateConvert (not served by any registry): GCJ-02 to BD-09 by the public formula.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static Bundle fromGcjToBaidu(GeoPoint point) {
		double x = point.getLongitudeE6() / 1E6;
		double y = point.getLatitudeE6() / 1E6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		Bundle bundle = new Bundle();
		bundle.putInt("lng", (int) ((z * Math.cos(theta) + 0.0065) * 1E6));
		bundle.putInt("lat", (int) ((z * Math.sin(theta) + 0.006) * 1E6));
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint(bundle.getInt("lat"), bundle.getInt("lng"));
	}
}
