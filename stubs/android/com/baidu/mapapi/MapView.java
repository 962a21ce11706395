// Stand-in for the Baidu map SDK's MapView (not served by any registry): holds and draws overlays, no map tiles.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	// No tiles are drawn, so traffic, satellite and zoom buttons have nothing to change.
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() / pixelsPerE6());
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() / pixelsPerE6());
	}

	GeoPoint getCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int level) {
		zoom = level;
		invalidate();
	}

	// The largest zoom at which both spans fit the view (the screen while the view has no size yet).
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		int level = MAX_ZOOM;
		while (level > MIN_ZOOM && (latSpanE6 * pixelsPerE6(level) > h || lonSpanE6 * pixelsPerE6(level) > w)) {
			level--;
		}
		setZoom(level);
	}

	// Equirectangular scale: the whole 360 degrees are 256 * 2^zoom pixels wide.
	double pixelsPerE6() {
		return pixelsPerE6(zoom);
	}

	private static double pixelsPerE6(int level) {
		return 256.0 * Math.pow(2, level) / 360E6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFEEEEE4);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				break;
			}
		}
		return true;
	}
}
