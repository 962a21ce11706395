/*
 * Holds one user that can come from a third-party user list or from a local account; each field is
 * tied to one JSON key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QQUser implements Serializable {
	private static final long serialVersionUID = 9157958887618457102L;
	@SerializedName("openid")
	public String id;
	@SerializedName("nick")
	public String nickname;
	/**
	 * Gson matches keys case-sensitively, so Name fills nicknames, name fills name, and nickname
	 * fills snickname.
	 */
	@SerializedName("Name")
	public String nicknames;// 本地账号昵称
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("Description")
	public String description;
	@SerializedName("name")
	public String name;
	@SerializedName("head")
	public String icon;
	@SerializedName("Id")
	public String uid;// 本地帐号uid
	@SerializedName("Location")
	public String location;
	/**
	 * The idolnum key fills sid.
	 */
	@SerializedName("idolnum")
	public int sid;
	@SerializedName("nickname")
	public String snickname;

	/**
	 * Prints only snickname.
	 */
	@Override
	public String toString() {
		return "QQUser [snickname=" + snickname + "]";
	}
}
