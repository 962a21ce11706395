package com.share;

import com.share.sns.ShareCode;
import com.share.sns.bean.Token;

import java.net.URL;

/**
 * 
 * 社交网络分享接口
 * 
 *
 */
public interface Share4SNS {

	/**
	 * 纯文字分享
	 * @param token 用户登录授权后返回的令牌
	 * @param text 需要分享的文字
	 * @return 分享结果码
	 */
	ShareCode shareText(Token token, String text);

	/**
	 * 图文分享,第三方服务器的图片
	 * @param token 用户登录授权后返回的令牌
	 * @param text 需要分享的文字
	 * @param url 网络图片地址
	 * @return 分享结果码
	 */
	ShareCode shareImageText(Token token, String text, URL url);

	/**
	 * 图文分享，本地图片
	 * @param token 用户登录授权后返回的令牌
	 * @param text 需要分享的文字
	 * @param path 本地图片绝对地址
	 * @return 分享结果码
	 */
	ShareCode shareImageText(Token token, String text, String path);
}
