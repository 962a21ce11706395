/*
 * Holds one image URL read from the imgUrl key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取系统启动信息 Screen:{Banner=, Screen=}
 */
public class Screen implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("imgUrl")
	public String imgUrl;
}
