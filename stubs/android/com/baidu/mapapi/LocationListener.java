// Stand-in for the Baidu map SDK's LocationListener (not served by any registry): receives position fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
