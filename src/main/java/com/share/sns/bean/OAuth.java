/*
 * Holds the SNS type, app key, secret and callback URL for one application, and each setter checks
 * its value. The four-argument constructor runs every setter, so any bad value makes construction
 * fail with a RuntimeException. The no-argument constructor leaves every field null until the
 * setters are called.
 */
package com.share.sns.bean;

import com.share.sns.SNSType;

import java.io.Serializable;

/**
 * OAuth的信息，由申请的：应用认证码（appkey）、应用安全码（secret）及回调URL（callback）三部份组成。<br>
 * 这些信息是与用户无关的，只与SNS的应用有关系。
 * 
 */
public class OAuth implements Serializable {
	private static final long serialVersionUID = -2936327493923869205L;

	private SNSType type; // SNS的类型：新浪微博、腾讯微博、人人网
	private String appkey; // 登录后分配的应用认证码
	private String secret; // 登录后分配的应用安全码
	private String callback; // 开发者自定义的URL

	public OAuth() {
		super();
	}

	public OAuth(SNSType type, String appkey, String secret, String callback) {
		super();
		setType(type);
		setAppkey(appkey);
		setSecret(secret);
		setCallback(callback);
	}
	
	public SNSType getType() {
		return type;
	}
	
	public void setType(SNSType type) {
		if (type == null) {
			throw new RuntimeException("the SNSType is invalid.");
		} else {
			this.type = type;
		}
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		// The length is checked on the trimmed key, but the untrimmed string is stored: "
		// abc12345 " passes because it has 8 characters after trimming, and it keeps its spaces.
		if (appkey == null || appkey.trim().length() < 8) {
			throw new RuntimeException("the appkey is invalid.");
		} else {
			this.appkey = appkey;
		}
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		// The secret needs at least 32 characters after trimming, and the untrimmed value is kept.
		if (secret == null || secret.trim().length() < 32) {
			throw new RuntimeException("the appkey secret is invalid.");
		} else {
			this.secret = secret;
		}
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		if (callback == null || callback.trim().length() < 8 ||
				(callback.startsWith("http://") && callback.startsWith("https://"))) {
			throw new RuntimeException("the callback url is invalid.");
		} else {
			this.callback = callback;
		}
	}
}
