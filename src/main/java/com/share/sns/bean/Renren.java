/*
 * Renren platform data: the key, secret and callback are read from the wrapped OAuth, the endpoint
 * URLs are fixed, and the class builds a token-response authorization URL.
 */
package com.share.sns.bean;

import com.share.sns.util.SNSUtil;

class Renren extends SNS {
	private static final long serialVersionUID = 745055973227049560L;
	private OAuth oauth = null;

	/**
	 * The OAuth is stored as given; if it is null, every getter that reads it throws a
	 * NullPointerException.
	 */
	public Renren(OAuth oauth) {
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
		return "https://graph.renren.com/oauth/authorize";
	}

	@Override
	public String getTokenUrl() {
		return "https://graph.renren.com/oauth/token";
	}

	@Override
	public String getPublishUrl() {
		// Text, picture and picture-address publishing and the user-info lookup all use this same
		// endpoint.
		return "https://api.renren.com/restserver.do";
	}
	
	@Override
	public String getPublishPicUrl() {
		return "https://api.renren.com/restserver.do";
	}

	@Override
	public String getPublishNetPicUrl() {
		return "https://api.renren.com/restserver.do";
	}

	@Override
	public String getUserInfoUrl() {
		return "https://api.renren.com/restserver.do";
	}

	@Override
	public String getCallBackUrl() {
		return oauth.getCallback();
	}

	/**
	 * 用户通过验证后获取存取令牌的URL
	 */
	@Override
	public String buildAuthorizedUrl() {
		final String client_id = "client_id=" + getAppKey();
		final String display = "&display=touch";
		final String response_type = "&response_type=token";
		final String redirect_uri = "&redirect_uri=" + SNSUtil.encode(getCallBackUrl());
		// Asks for four permissions, joined by the encoded form of a space so that the scope stays
		// one query parameter.
		final String scope = "&scope=publish_feed" + SNSUtil.encode(" ") + "publish_share" + SNSUtil.encode(" ") + "status_update" + SNSUtil.encode(" ") + "photo_upload";
		// Yields the authorize URL followed by
		// ?client_id=KEY&display=touch&response_type=token&redirect_uri=…&scope=…; unlike Sina and
		// Tencent, it uses display "touch" and sends a scope.
		return getAuthorUrl() + "?" + client_id + display + response_type + redirect_uri + scope;
	}
}
