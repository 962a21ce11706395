/*
 * Wraps one page of users: the hasnext flag, the current count, the next start position kept as
 * cursor, the info list as users and the SNS list as susers.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QQUserInfo implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("hasnext")
	public int hasnext;
	@SerializedName("curnum")
	public int curnum;
	@SerializedName("nextstartpos")
	public int cursor;
	@SerializedName("info")
	public List<QQUser> users;
	@SerializedName("SNS")
	public List<QQUser> susers;
}
