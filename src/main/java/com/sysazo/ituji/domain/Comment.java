/*
 * Holds one comment read by Gson from keys such as NickName, Comment and CreateTime.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取评论列表
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("NickName")
	public String nickname;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("Comment")
	public String comment;
	@SerializedName("UID")
	public int uid;
	@SerializedName("UserSrc")
	public String usersrc;
	@SerializedName("CreateTime")
	public String createtime;
	/**
	 * tripid and id carry no annotation, so Gson sets them only from keys named exactly tripid and
	 * id.
	 */
	public String tripid;
	public int id;
}
