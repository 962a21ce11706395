/*
 * Holds two strings read from the Screen and Banner JSON keys.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取系统启动信息 Screen:{Banner=, Screen=}
 */
public class Download implements Serializable {
	/**
	 * Java serialization checks this value when reading saved instances.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("Screen")
	public String screen;
	@SerializedName("Banner")
	public String banner;

}
