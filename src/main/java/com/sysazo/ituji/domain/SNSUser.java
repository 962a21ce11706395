/*
 * Holds a user from a social-network list together with the local account fields for that user.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SNSUser implements Serializable {
	private static final long serialVersionUID = 9157958887618457102L;
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	/**
	 * The avatar_large key fills icon.
	 */
	@SerializedName("avatar_large")
	public String icon;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("Description")
	public String description;
	/**
	 * Gson matches keys case-sensitively, so id and Id fill id and uid, while name and Name fill
	 * name and nickname.
	 */
	@SerializedName("Id")
	public String uid;
	@SerializedName("Name")
	public String nickname;// 本地账号昵称
	@SerializedName("Location")
	public String location;

}
