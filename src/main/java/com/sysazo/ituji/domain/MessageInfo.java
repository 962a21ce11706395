/*
 * Wraps one paged reply of comments and trends: total pages, comment count, the Comment and Trends
 * lists, a timestamp, creation and end times, and a Count value.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("TotalPage")
	public int totalpage;
	@SerializedName("CommentNum")
	public String commentnum;
	@SerializedName("Comment")
	public List<Message> comments;
	@SerializedName("TimeStamp")
	public String timestamp;
	@SerializedName("CreateTime")
	public String createtime;
	@SerializedName("EndTime")
	public String endtime;
	@SerializedName("Trends")
	public List<Trend> trends;
	/**
	 * The Count key fills newscount.
	 */
	@SerializedName("Count")
	public int newscount;

	/**
	 * The nested lists print through each element's own toString, so a single call can build a
	 * long string.
	 */
	@Override
	public String toString() {
		return "MessageInfo [totalpage=" + totalpage + ", commentnum="
				+ commentnum + ", comments=" + comments + ", timestamp="
				+ timestamp + ", createtime=" + createtime + ", endtime="
				+ endtime + ", trends=" + trends + ", newscount=" + newscount
				+ "]";
	}

}
