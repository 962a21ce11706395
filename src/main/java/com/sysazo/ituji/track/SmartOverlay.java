/*
 * Map overlay that draws each NodeInfo's marker bitmap centered on its projected position, with
 * its thumbnail above the marker. Short taps on them are reported to an OverlayClickListener. draw
 * projects only the nodes inside the visible span into a Point list that runs parallel to the node
 * list. Tap handling then reuses those last-drawn pixel positions. The OverlayItem list handed to
 * the base ItemizedOverlay is kept apart from the nodes.
 */
package com.sysazo.ituji.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class SmartOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backs createItem and size. addOverlay calls populate after each add, but Clear does not.
	 */
	private List<OverlayItem> items=new ArrayList<OverlayItem>();  

	private List<NodeInfo> beanList = null;
	private List<Point> pointList = null;
	/**
	 * Gap in pixels between the marker and the thumbnail; it also widens both tap areas.
	 */
	private int offset = 10;
	
	
	public SmartOverlay(Context context, Drawable defaultMarker // overlay的图标
			,List<NodeInfo> beanList) {
		super(defaultMarker);
		
		this.beanList = beanList;
		
		// One Point per node, created once and overwritten on each draw. A null node list leaves
		// this empty.
		pointList = new ArrayList<Point>();
		if(null != beanList) {
			for(int i = 0;i < beanList.size(); i ++) {
				Point p = new Point();
				pointList.add(p);
			}
		} 
	}  

	public void addOverlay(OverlayItem overlay) { 
		this.items.add(overlay); 
		
		populate();
	} 

	public void Clear() { 
		this.items.clear(); 
	} 

	@Override
	protected OverlayItem createItem(int i) { 
		return items.get(i); 
	} 

	@Override
	public int size() { 
		return items.size(); 
	} 
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is always passed as false to the base class.
		super.draw(canvas, mapView, false);

		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		// Bounds come from the map center plus or minus half the span, in microdegrees. Example:
		// center latitude 39,900,000 with a span of 200,000 gives 39,800,000 to 40,000,000.
		GeoPoint p=mapView.getProjection().fromPixels(canvasWidth / 2, canvasHeight / 2);
		double toplatitude=p.getLatitudeE6()+mapView.getLatitudeSpan()/2;
		double bottomlatitude=p.getLatitudeE6()-mapView.getLatitudeSpan()/2;
		double leftlongitude=p.getLongitudeE6()-mapView.getLongitudeSpan()/2;
		double rightlongitude=p.getLongitudeE6()+mapView.getLongitudeSpan()/2;
		
		// Outside zoom levels 3 to 18 no markers or thumbnails are drawn, and pointList keeps its
		// earlier positions.
		if(mapView.getZoomLevel()<3||mapView.getZoomLevel()>18)
			return;

		if(beanList == null) {
			return;
		}
		
		Projection proj = mapView.getProjection();
		for (int i = 0; i < beanList.size(); i++) {
			int mylati=beanList.get(i).getGeoPoint().getLatitudeE6();
			int mylongi=beanList.get(i).getGeoPoint().getLongitudeE6();
			// Comparisons are strict, so a node exactly on an edge is skipped. Nodes that are not
			// drawn keep the pixel positions from an earlier draw, and dealTab still tests those
			// positions.
			if(mylati>bottomlatitude && mylati<toplatitude && mylongi>leftlongitude && mylongi <rightlongitude) {
				proj.toPixels(beanList.get(i).getGeoPoint(), pointList.get(i));
				// 绘制节点标识
				drawMark(canvas,i);

				// 绘制缩略图
				drawThumb(canvas ,i);
			}
		}
	}

	/**
	 * 绘制节点标识
	 * @param canvas
	 */
	private void drawMark(Canvas canvas , int i)
	{
		Paint paintCircle=new Paint();

		paintCircle.setAntiAlias(true);
		if(beanList != null) {
			BitmapDrawable drawable = (BitmapDrawable) beanList.get(i).getNodeMarker();
			if(null != drawable) {
				// Subtracting half the intrinsic size centers the bitmap. Example: a 40x40 marker
				// at (100,200) is drawn from (80,180).
				canvas.drawBitmap(drawable.getBitmap(),pointList.get(i).x - beanList.get(i).getNodeMarker().getIntrinsicWidth() / 2,
						pointList.get(i).y - beanList.get(i).getNodeMarker().getIntrinsicHeight() / 2,paintCircle);
			}
		}
		
	}
	
	/**
	 * 绘制缩略图
	 * @param canvas
	 */
	private void drawThumb(Canvas canvas ,int i)
	{
		Paint paintThumb = new Paint();
		paintThumb.setAntiAlias(true);
		
		if(beanList != null) {
			if(beanList.get(i).getThumbIcon() != null) {
				int left = pointList.get(i).x - beanList.get(i).getThumbIcon().getWidth()/2;
				int markerHeight = 0;
				
				if(beanList.get(i).getNodeMarker() != null) {
					markerHeight = beanList.get(i).getNodeMarker().getIntrinsicHeight();
				}
				
				
				// Division binds first, so top is y minus the thumbnail height, minus half the
				// marker height, minus offset. The thumbnail's bottom therefore sits offset pixels
				// above the marker's top. Example: y=200, thumbnail 60, marker 40, offset 10 gives
				// 200-60-20-10=110.
				int top = pointList.get(i).y - beanList.get(i).getThumbIcon().getHeight() - markerHeight
						/ 2 - offset;
				
				canvas.drawBitmap(beanList.get(i).getThumbIcon(),left,top,paintThumb);
			}
		}
		
		
	}
	
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Taps are not handled here; node taps are detected through onTouchEvent and dealTab.
		return false;
	}

	@Override  
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		if(mapView == null) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				// A release within 200 ms of the press counts as a tap. The event is still passed
				// to the base class afterwards.
				if(event.getEventTime() - event.getDownTime() < 200) {
					dealTab(event);
				}
				break;
		}
		
		return super.onTouchEvent(event, mapView);
	}
	
	/**
	 * 处理点击事件
	 * @param event
	 */
	private void dealTab(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		if(pointList != null) {
			
			// Nodes are tested in list order and the loop stops at the first hit. A node with a
			// thumbnail is tested only by tabThumbIcon, whose box also covers its marker.
			for(int i = 0;i < pointList.size(); i ++) {
				Point p = pointList.get(i);
				
				if(beanList.get(i).getThumbIcon() != null) {
					if(tabThumbIcon(x, y, p, i)) {
						return;
					} 
				} else if(beanList.get(i).getNodeMarker() != null) {
					if(tabMarkIcon(x, y, p, i)) {
						return;
					}
				}
				
			}
		} 
		
	}
	
	private boolean tabThumbIcon(int x,int y,Point p, int i) {
		boolean flag = false;
		
		int pX = pointList.get(i).x;
		// The box is centered at pY and is areaH tall. It runs from the drawn thumbnail's top to
		// the marker's bottom. Example: y=200, thumbnail 60, marker 40, offset 10 give pY=165 and
		// areaH=110, so the box spans 110 to 220.
		int pY = pointList.get(i).y - beanList.get(i).getThumbIcon().getHeight()/2 - offset/2;

		int areaW = beanList.get(i).getThumbIcon().getWidth();
		int markerHeight = 0;
		if(beanList.get(i).getNodeMarker() != null) {
			markerHeight = beanList.get(i).getNodeMarker().getIntrinsicHeight();
		}
		int areaH = beanList.get(i).getThumbIcon().getHeight() + markerHeight + offset;
		
		// Doubling the distance compares it with the full width and height, meaning the tap is
		// within half of each from the center.
		int dw = Math.abs(x - pX) * 2;
		int dh = Math.abs(y - pY) * 2;
		
		if(dw <= areaW && dh <= areaH) {
			if(null != onOverlayClickListener) {
				onOverlayClickListener.onOverlayClick(beanList.get(i).getGeoPoint(), i);
				// A hit counts only when a listener is set; without one, later nodes are still
				// tested.
				flag = true;
			}
		}
		
		return flag;
	}

	private boolean tabMarkIcon(int x,int y,Point p, int i) {
		boolean flag = false;
		if(beanList.get(i).getNodeMarker() == null) {
			return flag;
		}
		
		// The marker box is the marker size plus offset, centered on the projected point.
		int areaW = beanList.get(i).getNodeMarker().getIntrinsicWidth() + offset;
		int areaH = beanList.get(i).getNodeMarker().getIntrinsicHeight() + offset;
		
		int dw = Math.abs(x - p.x) * 2;
		int dh = Math.abs(y - p.y) * 2;
		
		if(dw <= areaW && dh <= areaH) {
			if(null != onOverlayClickListener) {
				onOverlayClickListener.onOverlayClick(beanList.get(i).getGeoPoint(), i);
				flag = true;
			}
		}
		return flag;
	}
	
	public static interface OverlayClickListener {
		/**
		 * Receives the tapped node's position and its index in the node list.
		 */
		public void onOverlayClick(GeoPoint geoPoint, int index);
	} 
	
	@Override
	protected boolean onTap(int index) {
		return super.onTap(index);
	}
	
	private OverlayClickListener onOverlayClickListener;
	
	//节点图标的点击事件监听器
	public void setOnOverlayClickListener(OverlayClickListener onOverlayClickListener) {
		this.onOverlayClickListener = onOverlayClickListener;
	}

	public OverlayClickListener getOnOverlayClickListener() {
		return onOverlayClickListener;
	}
	
	/**
	 * A new offset moves thumbnails on the next draw and resizes the hit boxes on the next tap.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
