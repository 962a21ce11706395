/*
 * Holds one trip for list screens: its server id, title, location, times, length, counts, publish
 * and upload state, the owner's name and avatar, and embedded comments, read by Gson. It also
 * holds client-side fields that carry no annotation.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户旅行列表
 */
public class Trip implements Serializable {
	private static final long serialVersionUID = 9157958887618457102L;
	@SerializedName("TripID")
	public String tripid;
	@SerializedName("Title")
	public String title;
	@SerializedName("Location")
	public String location;
	/**
	 * Filled from the key spelled TirpTime; Gson matches key names exactly.
	 */
	@SerializedName("TirpTime")
	public String triptime;
	@SerializedName("TripLength")
	public String triplength;
	@SerializedName("coordinate")
	public String coordinate;
	/**
	 * The NetFav key fills want.
	 */
	@SerializedName("NetFav")
	public int want;
	@SerializedName("LikeCount")
	public int likecount;
	@SerializedName("CommentCount")
	public int commentcount;
	@SerializedName("PublishStatus")
	public int publishstatus;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("NickName")
	public String nickname;
	@SerializedName("Tag")
	public String tag;
	@SerializedName("CreateTime")
	public String createtime;
	@SerializedName("ModifyTime")
	public String modifytime;
	/**
	 * Comments embedded in the trip reuse the Comment type.
	 */
	@SerializedName("CommentInfo")
	public List<Comment> comments;
	@SerializedName("TimeSpan")
	public String timespan;
	@SerializedName("S_DefaultImage")
	public String s_DefaultImage;
	@SerializedName("Describe")
	public String describe;
	@SerializedName("Level")
	public int level;
	@SerializedName("MomentCount")
	public int momentcount;
	@SerializedName("Catalog")
	public String catalog;
	@SerializedName("Mode")
	public int mode;
	@SerializedName("UploadStatus")
	public int uploadstatus;
	@SerializedName("Device")
	public String device;
	@SerializedName("Forward")
	public int forward;
	@SerializedName("Good")
	public int good;
	@SerializedName("UID")
	public int uid;
	/**
	 * The fields from here down carry no annotation, so Gson sets them only from keys with the
	 * same names; otherwise they keep defaults of 0 or null.
	 */
	public int id;
	public int type;
	public String tripReallyId;
	public int upstate;
	public int check;// 客户端选择选中标记
	public String tripdistance;
	public String locusTableName;
	public String picmomentcount;
	public String callmomentcount;
	public String messagemomentcount;
	public String loc;
	public String downloadcount;

}
