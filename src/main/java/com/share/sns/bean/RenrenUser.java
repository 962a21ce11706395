package com.share.sns.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 人人网用户，由users.getInfo应答数组的第一项填充：uid、name、location、headurl（头像）
 */
public class RenrenUser extends User {
	private static final long serialVersionUID = -2215474017593321807L;

	@SerializedName("uid")
	private String uid;
	@SerializedName("name")
	private String name;
	@SerializedName("location")
	private String location;
	@SerializedName("headurl")
	private String header;

	public RenrenUser() {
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
