/*
 * Plain holder for one map node: its position, an optional marker drawable, an optional thumbnail
 * bitmap and a flag for the current location. All fields start as null or false.
 */
package com.sysazo.ituji.track;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;

public class NodeInfo {
	private GeoPoint geoPoint = null;
	/**
	 * SmartOverlay casts this to BitmapDrawable when drawing, so any other Drawable type fails
	 * there.
	 */
	private Drawable nodeMarker = null;
	private Bitmap thumbIcon = null;		 //缩略图标
	private boolean myLocation = false;	//是否为当前位置
	
	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
	public void setNodeMarker(Drawable nodeMarker) {
		this.nodeMarker = nodeMarker;
	}
	public Drawable getNodeMarker() {
		return nodeMarker;
	}
	public Bitmap getThumbIcon() {
		return thumbIcon;
	}
	public void setThumbIcon(Bitmap thumbIcon) {
		this.thumbIcon = thumbIcon;
	}
	public boolean isMyLocation() {
		return myLocation;
	}
	public void setMyLocation(boolean myLocation) {
		this.myLocation = myLocation;
	}
	
	
	
}
