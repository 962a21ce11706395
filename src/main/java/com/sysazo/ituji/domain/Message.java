/*
 * Holds one comment left on a trip or moment: the author's id, name and avatar, the text and time,
 * and the trip's title and icon, read from JSON by Gson.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户评论列表
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("UID")
	public int uid;
	@SerializedName("NickName")
	public String nickname;
	@SerializedName("Comment")
	public String comment;
	@SerializedName("CreateTime")
	public String createtime;
	@SerializedName("UserSrc")
	public int usersrc;
	@SerializedName("TripID")
	public String tripid;
	@SerializedName("MomentID")
	public String momentid;
	@SerializedName("Title")
	public String title;
	@SerializedName("HeadIcon")
	public String headicon;
	/**
	 * Not annotated, so Gson fills it only from a key named commenttime; otherwise it stays null
	 * until other code sets it, and the same holds for location below.
	 */
	public String commenttime;
	/**
	 * The Icon key fills tripicon, which is separate from the commenter's HeadIcon.
	 */
	@SerializedName("Icon")
	public String tripicon;
	public String location;
	@SerializedName("HostUID")
	public String hostuid;

	@Override
	public String toString() {
		return "Message [hostuid=" + hostuid + ", nickname=" + nickname
				+ ", uid=" + uid + ", createtime=" + createtime + ", comment="
				+ comment + ", tripid=" + tripid + ", usersrc=" + usersrc
				+ ", momentid=" + momentid + ", title=" + title + ", headicon="
				+ headicon + ", commenttime=" + commenttime + ", tripicon="
				+ tripicon + ", location=" + location + "]";
	}

}
