/*
 * Abstract description of one social platform: its credentials, OAuth endpoints, publish URLs and
 * callback, plus a factory that picks the right subclass. The share classes ask getSNS for an
 * instance and read the URLs and app key from it. Each subclass reads its key, secret and callback
 * from the OAuth it wraps.
 */
package com.share.sns.bean;

import com.share.sns.SNSType;

import java.io.Serializable;

/**
 * 新浪微博、腾讯微博、人人网的AppKey信息、url连接及回调。
 */
public abstract class SNS implements Serializable {
	private static final long serialVersionUID = 5941086478374337931L;

	/**
	 * 获取指定SNS服务的连接地址等信息的实例。
	 */
	public static SNS getSNS(SNSType type, OAuth oauth) {
		SNS sns = null;

		// A null type throws a NullPointerException here, and a type outside the three cases falls
		// to default, so null is returned.
		switch (type) {
		case SINA:
			sns = new Sina(oauth);
			break;
		case TENCENT:
			sns = new Tencent(oauth);
			break;
		case RENREN:
			sns = new Renren(oauth);
			break;
		default:
			break;
		}
		return sns;
	}

	/**
	 * Client ID：申请应用时分配的AppKey，调用接口时候代表应用的唯一身份；此处所指的ID是标识应用的id，通常在登录应用所在SNS的平台，都能看到。
	 */
	public abstract String getAppKey();
	
	/**
	 * Client Secret：申请应用时分配的AppSecret，请妥善保管；此处指的是应用密钥。
	 */
	public abstract String getAppSecret();

	/**
	 * Authorization Endpoint ：获取Authorization Code的URI
	 */
	public abstract String getAuthorUrl();
	
	/**
	 * Token Endpoint ：获取Access Token的URI，Client向Resource Server进行资源请求需要
	 */
	public abstract String getTokenUrl();

	/**
	 * 词条发布的URL
	 */
	public abstract String getPublishUrl();
	/**
	 * 图片词条发布的URL，传图片信息
	 */
	public abstract String getPublishPicUrl();
	/**
	 * 图片词条发布的URL，传图片地址
	 */
	public abstract String getPublishNetPicUrl();
	
	/**
	 * 的当前用户资料，根据当前用户OAuth 2.0授权获取用户信息
	 */
	public abstract String getUserInfoUrl();

	/**
	 * redirect_uri : 必需，授权后要回调的URI，即接收Authorization Code的URI
	 */
	public abstract String getCallBackUrl();
	
	/**
	 * 根据当前的SNS信息生成用户的认证URL
	 */
	public abstract String buildAuthorizedUrl();
}
