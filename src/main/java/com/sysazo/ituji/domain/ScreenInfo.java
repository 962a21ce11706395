/*
 * Wraps a launch reply with an exception string, an integer imgID, and the list of images read
 * from the img key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取系统启动信息 Screen:{Banner=, Screen=}
 */
public class ScreenInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("exception")
	public String exception;
	@SerializedName("imgID")
	public int imgID;
	@SerializedName("img")
	public List<Screen> screens;
}
