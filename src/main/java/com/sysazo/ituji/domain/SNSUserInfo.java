/*
 * Wraps one page of social-network users: the previous and next cursors, a total count, the users
 * list, and a second list read from the SNS key.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SNSUserInfo implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("previous_cursor")
	public int previouscursor;
	@SerializedName("next_cursor")
	public int nextcursor;
	@SerializedName("total_number")
	public int totalnumber;
	@SerializedName("users")
	public List<SNSUser> users;
	@SerializedName("SNS")
	public List<SNSUser> susers;
}
