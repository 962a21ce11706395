/*
 * Holds one recommended user's name, avatar, uid, level and location; uid and level are kept as
 * strings.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推荐用户
 */
public class Recommand implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("UserName")
	public String username;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("uid")
	public String uid;
	@SerializedName("Level")
	public String level;
	@SerializedName("Location")
	public String location;

}
