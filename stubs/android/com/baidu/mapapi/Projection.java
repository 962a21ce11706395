// Stand-in for the Baidu map SDK's Projection (not served by any registry): linear (equirectangular) around the MapView centre.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint center = mapView.getCenter();
		double scale = mapView.pixelsPerE6();
		out.x = (int) Math.round(mapView.getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getCenter();
		double scale = mapView.pixelsPerE6();
		int lat = (int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2) / scale);
		int lon = (int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2) / scale);
		return new GeoPoint(lat, lon);
	}
}
