/*
 * Sina platform data: fixed endpoint URLs, the credentials and callback taken from the wrapped
 * OAuth, and the URL that starts the user's authorization.
 */
package com.share.sns.bean;

import com.share.sns.util.SNSUtil;

/**
 * 新浪微博平台信息
 */
class Sina extends SNS {
	private static final long serialVersionUID = -212643905595075130L;

	private OAuth oauth = null;
	
	public Sina(OAuth oauth) {
		this.oauth = oauth;
	}
	
	@Override
	public String getAppKey() {
		return oauth.getAppkey();
	}
	
	@Override
	public String getAppSecret() {
		return oauth.getSecret();
	}
	
	@Override
	public String getAuthorUrl() {
		return "https://api.weibo.com/oauth2/authorize";
	}

	@Override
	public String getTokenUrl() {
		return "https://api.weibo.com/oauth2/access_token";
	}
	
	@Override
	public String getPublishUrl() {
		return "https://api.weibo.com/2/statuses/update.json";
	}

	@Override
	public String getPublishPicUrl() {
		// Image uploads go to a separate upload host, unlike the other Sina endpoints.
		return "https://upload.api.weibo.com/2/statuses/upload.json";
	}
	
	@Override
	public String getPublishNetPicUrl() {
		return "https://api.weibo.com/2/statuses/upload_url_text.json";
	}
	
	@Override
	public String getUserInfoUrl() {
		return "https://api.weibo.com/2/users/show.json";
	}

	@Override
	public String getCallBackUrl() {
		return oauth.getCallback();
	}
	
	/**
	 * 请求用户授权时需要用到的URL
	 */
	@Override
	public String buildAuthorizedUrl() {
		final String client_id = "client_id=" + getAppKey();
		final String display = "&display=mobile";
		final String response_type = "&response_type=token";
		final String redirect_uri = "&redirect_uri=" + SNSUtil.encode(getCallBackUrl());
		// With app key 12345678, the result is the authorize URL followed by
		// ?client_id=12345678&display=mobile&response_type=token&redirect_uri= and the encoded
		// callback; no scope parameter is sent.
		return getAuthorUrl() + "?" + client_id + display + response_type + redirect_uri;
	}
}
