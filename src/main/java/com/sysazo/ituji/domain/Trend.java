/*
 * Holds one activity-feed entry: who acted (uid, nickname, avatar), when (Time and TimeSpan), an
 * integer Catalog, the text, and the trip it refers to with a link.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 粉丝 Trends
 */
public class Trend implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	/**
	 * id has no annotation, so Gson sets it only from a key named exactly id; otherwise it stays
	 * 0.
	 */
	public int id;
	@SerializedName("Time")
	public String time;
	@SerializedName("NickName")
	public String nickname;
	@SerializedName("Catalog")
	public int catalog;
	@SerializedName("Describe")
	public String describe;
	@SerializedName("TimeSpan")
	public String timespan;
	@SerializedName("Uid")
	public int uid;
	@SerializedName("HeadIcon")
	public String headicon;
	@SerializedName("TripId")
	public String tripid;
	@SerializedName("TripName")
	public String tripname;
	@SerializedName("Url")
	public String url;

	/**
	 * Prints every field, including the unannotated id.
	 */
	@Override
	public String toString() {
		return "Trend [id=" + id + ", time=" + time + ", nickname=" + nickname
				+ ", catalog=" + catalog + ", describe=" + describe
				+ ", timespan=" + timespan + ", uid=" + uid + ", headicon="
				+ headicon + ", tripid=" + tripid + ", tripname=" + tripname
				+ ", url=" + url + "]";
	}

}
