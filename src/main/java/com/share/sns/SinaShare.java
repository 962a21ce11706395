/*
 * Posts a text status, a local image with text, or a web image address with text to the Sina
 * service, and turns each reply into a ShareCode. Endpoints and the app key come from the SNS
 * instance built for SINA. Every call clears and refills the one parameter map the instance holds,
 * posts it through HttpUtil and hands the raw reply to ShareResultParser.
 */
package com.share.sns;

import com.share.Share4SNS;
import com.share.sns.bean.OAuth;
import com.share.sns.bean.SNS;
import com.share.sns.bean.Token;
import com.share.sns.http.HttpUtil;
import com.share.sns.util.ImageItem;
import com.share.sns.util.ShareResultParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博分享类
 */
class SinaShare implements Share4SNS {
	private SNS sina = null;
	/**
	 * Every share call reuses this map and clears it first, so calls on one instance must not
	 * overlap.
	 */
	private Map<String, String> parameters = null;

	public SinaShare(OAuth oauth) {
		sina = SNS.getSNS(SNSType.SINA, oauth);
		parameters = new HashMap<String, String>();
	}

	@Override
	public ShareCode shareText(Token token, String content) {
		parameters.clear();

		parameters.put("source", sina.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		parameters.put("status", content);
		String result = HttpUtil.doPost(sina.getPublishUrl(), parameters);
		return ShareResultParser.parse(SNSType.SINA, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String content, String imagePath) {
		parameters.clear();

		parameters.put("source", sina.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		parameters.put("status", content);
		ImageItem imageItem = new ImageItem(imagePath);
		// "pic" carries only the file name; the image itself is passed to doPost as the ImageItem
		// argument.
		parameters.put("pic", imageItem.getName());

		// 用POST请求，传递图片数据
		String result = HttpUtil.doPost(sina.getPublishPicUrl(), parameters, imageItem, 0);
		return ShareResultParser.parse(SNSType.SINA, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String content, URL imageUrl) {
		parameters.clear();

		parameters.put("source", sina.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		parameters.put("status", content);
		parameters.put("url", imageUrl.toString());

		// 用POST请求，传递图片URL
		String result = HttpUtil.doPost(sina.getPublishNetPicUrl(), parameters);
		return ShareResultParser.parse(SNSType.SINA, result);
	}
}
