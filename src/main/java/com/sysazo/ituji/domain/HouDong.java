/*
 * Holds one activity entry with its id, name, link, start and end times and content, read from
 * JSON, plus an integer see.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HouDong implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("Id")
	public int id;
	@SerializedName("Name")
	public String name;
	@SerializedName("Url")
	public String url;
	@SerializedName("EndTime")
	public String endtime;
	@SerializedName("StartTime")
	public String starttime;
	@SerializedName("Content")
	public String content;

	/**
	 * Lists every field, including see, which is declared below; declaration order does not matter
	 * here.
	 */
	@Override
	public String toString() {
		return "HouDong [name=" + name + ", url=" + url + ", endtime="
				+ endtime + ", id=" + id + ", starttime=" + starttime
				+ ", content=" + content + ", see=" + see + "]";
	}

	@SerializedName("")
	public int see;

}
