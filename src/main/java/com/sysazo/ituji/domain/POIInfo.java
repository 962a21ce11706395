/*
 * Wraps a ret status and the list of points of interest read from the pois key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 逆地址POI信息
 */
public class POIInfo implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("ret")
	public int ret;
	@SerializedName("pois")
	public List<POI> pois;
}
