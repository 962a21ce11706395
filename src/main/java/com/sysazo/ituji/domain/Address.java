/*
 * Holds one reverse-geocoding reply, read by Gson from the JSON keys named in each annotation; lat
 * and lon stay strings exactly as sent.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 逆地址POI信息 POI: {ret, address, b_area, s_area}
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("ret")
	public int ret;
	@SerializedName("address")
	public String address;
	@SerializedName("b_area")
	public String b_area;
	@SerializedName("s_area")
	public String s_area;
	@SerializedName("lat")
	public String lat;
	@SerializedName("lon")
	public String lon;
}
