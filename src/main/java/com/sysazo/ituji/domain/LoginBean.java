/*
 * Holds an email and password pair as plain public strings in a serializable bean.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 注册
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = -7889201715368894413L;// 序列化ID
	
	@SerializedName("")
	public String email;
	
	@SerializedName("")
	public String pwd;

}
