/*
 * Holds one point of interest's name and address; the address key fills the field adress.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 逆地址POI信息
 */
public class POI implements Serializable {
	private static final long serialVersionUID = 2697970765150303335L;
	@SerializedName("name")
	public String name;
	@SerializedName("address")
	public String adress;
}
