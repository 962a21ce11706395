package com.share.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 新浪微博用户，由users/show.json的应答填充：id、name、location、avatar_large（头像）
 */
public class SinaUser extends User {
	private static final long serialVersionUID = 3581265012273540361L;

	@SerializedName("id")
	private String uid;
	@SerializedName("name")
	private String name;
	@SerializedName("location")
	private String location;
	@SerializedName("avatar_large")
	private String header;

	public SinaUser() {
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
