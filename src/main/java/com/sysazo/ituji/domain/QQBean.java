/*
 * Holds the access_token, expires_in and openid values of a login reply, all as strings, including
 * expires_in.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QQBean implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("access_token")
	public String access_token;
	@SerializedName("expires_in")
	public String expires_in;
	@SerializedName("openid")
	public String openid;

	/**
	 * The printed form includes the token itself.
	 */
	@Override
	public String toString() {
		return "QQBean [openid=" + openid + ", expires_in=" + expires_in
				+ ", access_token=" + access_token + "]";
	}
}
