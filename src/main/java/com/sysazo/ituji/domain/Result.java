/*
 * Holds a general server reply: an integer ret, two message fields read from the separate keys
 * Message and msg, and strings for trip id, publish status, moment count and URL.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回消息公共bean
 */
public class Result implements Serializable {

	private static final long serialVersionUID = -3510375640027137080L;
	@SerializedName("ret")
	public int ret;
	/**
	 * 服务器提示信息
	 */
	@SerializedName("Message")
	public String message;
	@SerializedName("msg")
	public String msg;
	@SerializedName("TripId")
	public String tripid;
	@SerializedName("PublishStatus")
	public String publishstatus;
	@SerializedName("MomentCount")
	public String momentcount;
	@SerializedName("URL")
	public String url;

}
