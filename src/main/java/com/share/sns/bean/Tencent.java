/*
 * Tencent platform data: fixed endpoint URLs, the credentials and callback taken from the wrapped
 * OAuth, and the URL that starts the user's authorization.
 */
package com.share.sns.bean;

import com.share.sns.util.SNSUtil;

/**
 * 腾讯微博平台信息
 */
class Tencent extends SNS {
	private static final long serialVersionUID = -5719257473767100117L;

	private OAuth oauth = null;

	public Tencent(OAuth oauth) {
		this.oauth = oauth;
	}

	/**
	 * Reads from the wrapped OAuth on each call, so later setter changes to that OAuth show up
	 * here.
	 */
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
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	}

	@Override
	public String getTokenUrl() {
		return "https://open.t.qq.com/cgi-bin/oauth2/access_token";
	}

	@Override
	public String getPublishUrl() {
		return "https://open.t.qq.com/api/t/add";
	}

	@Override
	public String getPublishPicUrl() {
		return "https://open.t.qq.com/api/t/add_pic";
	}

	@Override
	public String getPublishNetPicUrl() {
		return "https://open.t.qq.com/api/t/add_pic_url";
	}
	
	@Override
	public String getUserInfoUrl() {
		return "https://open.t.qq.com/api/user/info";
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
		// Uses the same query layout as Sina: client_id, display=mobile, response_type=token and
		// the encoded callback, with no scope.
		return getAuthorUrl() + "?" + client_id + display + response_type + redirect_uri;
	}

}
