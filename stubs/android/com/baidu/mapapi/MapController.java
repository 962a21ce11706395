// Stand-in for the Baidu map SDK's MapController (not served by any registry): sets the centre and zoom of a MapView.
package com.baidu.mapapi;

public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		mapView.setZoom(level);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	// There are no tiles to move smoothly over, so this just recentres.
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
