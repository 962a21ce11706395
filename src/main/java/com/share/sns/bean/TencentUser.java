package com.share.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 腾讯微博用户，由user/info应答中的data填充：openid、nick（昵称）、location、head（头像）
 */
public class TencentUser extends User {
	private static final long serialVersionUID = 6120589441860735210L;

	@SerializedName("openid")
	private String uid;
	@SerializedName("nick")
	private String name;
	@SerializedName("location")
	private String location;
	@SerializedName("head")
	private String header;

	public TencentUser() {
	}

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getHeader() {
		return header;
	}

	@Override
	public void setHeader(String header) {
		this.header = header;
	}
}
