// Stand-in for the Baidu map SDK's OverlayItem (not served by any registry): one marked point of an ItemizedOverlay.
package com.baidu.mapapi;

public class OverlayItem {

	private GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
