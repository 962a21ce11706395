/*
 * Groups a user's profile strings (head icon, location, nickname, ids, content) with an SNS type
 * and Token from com.share.sns, plus a Bitmap and an Android Context, in one Serializable object.
 * Only type and token have getters and setters; the other fields are read and written directly as
 * public fields.
 */
package com.sysazo.ituji.domain;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.share.sns.SNSType;
import com.share.sns.bean.Token;

import java.io.Serializable;

public class UserBean implements Serializable {

	private static final long serialVersionUID = -1396420409042564012L;
	@SerializedName("")
	public String headicon;
	@SerializedName("")
	public String location;
	@SerializedName("")
	public Bitmap bitmap;
	@SerializedName("")
	public String nickname;
	@SerializedName("")
	public String secret;
	@SerializedName("")
	public Token token;
	@SerializedName("")
	public SNSType type;
	@SerializedName("")
	public String openid;
	@SerializedName("")
	public String user_id;
	@SerializedName("")
	public String content;
	
	public Context context;
	
	
	public SNSType getType() {
		return type;
	}
	public void setType(SNSType type) {
		this.type = type;
	}
	public Token getToken() {
		return token;
	}
	public void setToken(Token token) {
		this.token = token;
	}
	

}
