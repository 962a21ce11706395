/*
 * Wraps a paged reply that can carry recommended users, followed users and fans, each with its own
 * count. Followed users and fans share the FanInfo type, and any list absent from the JSON stays
 * null.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐列表
 */
public class RecommandInfo implements Serializable {
	private static final long serialVersionUID = 846393276615695163L;
	@SerializedName("TotalPage")
	public int totalpage;
	@SerializedName("Recommand")
	public List<Recommand> recommands;
	@SerializedName("FollowNum")
	public int follownum;
	@SerializedName("FollowInfo")
	public List<FanInfo> followinfos;
	@SerializedName("FanNum")
	public int fannum;
	@SerializedName("FanInfo")
	public List<FanInfo> faninfos;
}
