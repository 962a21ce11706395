/*
 * Holds the string settings active, upload, gps_set and content_record, plus an integer id, as a
 * serializable bean.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemInfo implements Serializable {
	private static final long serialVersionUID = -4570864086752435764L;
	@SerializedName("")
	public String active;
	@SerializedName("")
	public String upload;
	@SerializedName("")
	public String gps_set;
	@SerializedName("")
	public String content_record;
	@SerializedName("")
	public int id;
}
