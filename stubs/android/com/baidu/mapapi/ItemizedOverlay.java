// Stand-in for the Baidu map SDK's ItemizedOverlay (not served by any registry): draws its items and reports taps on them.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	// How far (pixels) a touch may move and still be a tap, and how near an item must be to be hit.
	private static final int TAP_SLOP = 10;
	private static final int HIT_RADIUS = 20;

	private Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();
	private float downX;
	private float downY;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF3366CC);
		Point p = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), p);
			if (defaultMarker != null) {
				int w = defaultMarker.getIntrinsicWidth() / 2;
				int h = defaultMarker.getIntrinsicHeight() / 2;
				defaultMarker.setBounds(p.x - w, p.y - h, p.x + w, p.y + h);
				defaultMarker.draw(canvas);
			} else {
				canvas.drawCircle(p.x, p.y, 4, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - downX) <= TAP_SLOP && Math.abs(event.getY() - downY) <= TAP_SLOP) {
					return tap((int) event.getX(), (int) event.getY(), mapView);
				}
				break;
		}
		return false;
	}

	private boolean tap(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point p = new Point();
		int nearest = -1;
		long best = (long) HIT_RADIUS * HIT_RADIUS;
		for (int i = 0; i < items.size(); i++) {
			projection.toPixels(items.get(i).getPoint(), p);
			long d = (long) (p.x - x) * (p.x - x) + (long) (p.y - y) * (p.y - y);
			if (d <= best) {
				best = d;
				nearest = i;
			}
		}
		if (nearest >= 0 && onTap(nearest)) {
			return true;
		}
		return onTap(projection.fromPixels(x, y), mapView);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
