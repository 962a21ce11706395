/*
 * Wraps one page of comments: the ret status, page number, total comment count and the Comment
 * list read from the CommentInfo key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取评论列表
 */
public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("ret")
	public int ret;
	@SerializedName("pagenum")
	public int pagenum;
	@SerializedName("commentNum")
	public int commentnum;
	@SerializedName("CommentInfo")
	public List<Comment> comment;
}
