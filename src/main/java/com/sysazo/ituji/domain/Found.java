/*
 * Holds a server reply's integer ret and message text, plus an email string.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回消息公共bean
 */
public class Found implements Serializable {
	/**
	 * Java serialization checks this value when reading saved instances.
	 */
	private static final long serialVersionUID = 3861944466289898695L;

	@SerializedName("ret")
	public int ret;
	/**
	 * 返回提示信息
	 */
	@SerializedName("message")
	public String message;
	@SerializedName("")
	public String email;

}
