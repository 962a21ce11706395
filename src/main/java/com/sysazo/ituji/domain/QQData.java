/*
 * Wraps a reply with ret and errcode integers, a msg string, and a data object parsed as
 * QQUserInfo.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回消息公共bean
 */
public class QQData implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("ret")
	public int ret;
	@SerializedName("errcode")
	public int errcode;
	@SerializedName("msg")
	public String msg;
	@SerializedName("data")
	public QQUserInfo data;
}
