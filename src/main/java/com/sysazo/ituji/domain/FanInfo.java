/*
 * Holds one user entry with id, nickname, avatar, location and two integer values, IsFan and
 * RelationShip, read from JSON by Gson.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 好友列表
 */
public class FanInfo implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("Uid")
	public int uid;
	@SerializedName("NickName")
	public String nickname;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("Location")
	public String location;
	@SerializedName("IsFan")
	public int isfan;
	@SerializedName("RelationShip")
	public int relationship;
}
