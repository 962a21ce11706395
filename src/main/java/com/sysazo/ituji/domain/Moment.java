/*
 * Holds one moment of a trip: text, times, like and comment counts, image and audio links,
 * heading, speed and linked place, all read from the server's JSON. It also holds client-side
 * fields that carry no annotation.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 旅行MomentInfo列表
 */
public class Moment implements Serializable {
	private static final long serialVersionUID = 12367332198934902L;
	@SerializedName("Describe")
	public String describe;
	@SerializedName("CommentCount")
	public int commentcount;
	@SerializedName("CreateTime")
	public String createtime;
	@SerializedName("LikeCount")
	public int likecount;
	/**
	 * The S_Icon key fills icon.
	 */
	@SerializedName("S_Icon")
	public String icon;
	@SerializedName("Title")
	public String title;
	@SerializedName("ModifyTime")
	public String modifytime;
	@SerializedName("Mark")
	public String mark;// 时间跨度
	@SerializedName("MomentMark")
	public String momentmark;
	@SerializedName("Image")
	public String image;// 逗号隔开图片地址
	@SerializedName("Audio")
	public String audio;// mp3文件地址
	@SerializedName("BaseInfo")
	public String baseinfo;// 时间故事 ，天气 海拔（高度）
	/**
	 * describe2 and the other unannotated fields below are set by Gson only from keys with exactly
	 * the same names; otherwise they keep Java defaults (null, 0 or false).
	 */
	public String describe2;
	@SerializedName("Good")
	public int good;
	@SerializedName("Direct")
	public String direct;
	@SerializedName("Speed")
	public String speed;
	@SerializedName("MomentID")
	public String momentid;
	@SerializedName("LinkedPlace")
	public String linkedplace;
	public String loc;
	public String lat;
	public String longi;
	@SerializedName("coordinate")
	public String coordinate;
	public String contentAttType;
	public String momentReallyId;// 真实照片id
	public String atiltude;
	public String cell_id;// 基站信息
	public String describe3;
	public String pic;// 图片信息，表图片上传状态
	public int pictype;
	public int id;
	public String tid;
	public int upstate;
	/**
	 * Starts false; Gson builds the object through its implicit no-argument constructor, so a
	 * reply without a hasaudio key leaves it false.
	 */
	public boolean hasaudio = false;

	/**
	 * Prints nearly every field but leaves out likecount, describe2, describe3 and pictype.
	 */
	@Override
	public String toString() {
		return "Moment [good=" + good + ", linkedplace=" + linkedplace
				+ ", direct=" + direct + ", coordinate=" + coordinate
				+ ", icon=" + icon + ", modifytime=" + modifytime
				+ ", momentid=" + momentid + ", title=" + title + ", speed="
				+ speed + ", mark=" + mark + ", momentmark=" + momentmark
				+ ", image=" + image + ", createtime=" + createtime
				+ ", describe=" + describe + ", audio=" + audio
				+ ", baseinfo=" + baseinfo + ", commentcount=" + commentcount
				+ ", id=" + id + ", loc=" + loc + ", lat=" + lat + ", longi="
				+ longi + ", contentAttType=" + contentAttType
				+ ", momentReallyId=" + momentReallyId + ", atiltude="
				+ atiltude + ", cell_id=" + cell_id + ", pic=" + pic
				+ ", tid=" + tid + ", upstate=" + upstate + ", hasaudio="
				+ hasaudio + "]";
	}

}
