/*
 * Maps a user profile JSON object onto public fields through Gson, each key named in its
 * @SerializedName. Flags and counts such as IsFan, FocusCount, FansCount and the trip totals are
 * read as ints, while names, contact details and ids stay strings. The class is Serializable so a
 * parsed profile can be passed whole between components.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -5847309132964418787L;
	@SerializedName("NickName")
    public String nickname;
	@SerializedName("HeadIcon")
    public String headicon;
	@SerializedName("Location")
    public String location;
	@SerializedName("Gender")
    public String gender;
	@SerializedName("UserName")
    public String username;
	@SerializedName("Level")
    public int level;
	@SerializedName("Profile")
    public String profile;//简介
	@SerializedName("IsFan")
    public int isfan;//是否关注
	@SerializedName("Jump")
    public int jump;
	@SerializedName("FocusCount")
    public int foucs;//关注数
	@SerializedName("FansCount")
    public int fans;//粉丝
	@SerializedName("PriTrip")
    public int pritrip;//隐私游记
	@SerializedName("OpenTrip")
    public int opentrip;//公开游记
	@SerializedName("FriOnlyVisTrip")
    public int frionlyVisTrip;
	@SerializedName("FavTrip")
    public int favtrip;//收藏
	@SerializedName("PhoneNum")
	public String phonenum;
	@SerializedName("Domain")
	public String domain;
	@SerializedName("Email")
	public String email;
	@SerializedName("Message")
	public String message;
	@SerializedName("RelationShip")
	public int relationship;
	@SerializedName("MessageCount")
	public int messagecount;
	/**
	 * uid and ret use lowercase keys, unlike the capitalised keys above, and Gson matches key case
	 * exactly, so the JSON must use these spellings.
	 */
	@SerializedName("uid")
	public String uid;
	@SerializedName("ret")
	public int ret;
	@SerializedName("")
    public String id;
	
	public String pwd;

}
