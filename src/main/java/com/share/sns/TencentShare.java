/*
 * Posts a text status, a local image with text, or an image address with text to the Tencent
 * service, and returns the ShareCode parsed from each reply. Each method clears the instance's
 * single parameter map and fills in the app key, the token's access token and its uid (sent as
 * openid), the fixed protocol fields and the content. It then posts the map to the matching SNS
 * URL through HttpUtil and passes the reply to ShareResultParser. Both image methods also send the
 * token's openkey, but the text method does not.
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
 * 腾讯微博分享类
 */
class TencentShare implements Share4SNS {
	/**
	 * All three share methods share this map and clear it at the start, so one instance must not
	 * run two shares at once.
	 */
	private Map<String, String> parameters = null;
	private SNS tencent;

	public TencentShare(OAuth oauth) {
		tencent = SNS.getSNS(SNSType.TENCENT, oauth);
		parameters = new HashMap<String, String>();
	}

	@Override
	public ShareCode shareText(Token token, String content) {
		parameters.clear();

		parameters.put("oauth_consumer_key", tencent.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		// The token needs a uid set through Token.Builder.uid; otherwise the map holds a null
		// openid value.
		parameters.put("openid", token.getUid());
		parameters.put("clientip", "203.0.113.10");
		parameters.put("oauth_version", "2.a");
		parameters.put("scope", "all");
		parameters.put("format", "json");
		parameters.put("content", content);

		String result = HttpUtil.doPost(tencent.getPublishUrl(), parameters);
		return ShareResultParser.parse(SNSType.TENCENT, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String content, String imagePath) {
		parameters.clear();

		parameters.put("oauth_consumer_key", tencent.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		parameters.put("openid", token.getUid());
		parameters.put("clientip", "203.0.113.10");
		parameters.put("oauth_version", "2.a");
		parameters.put("scope", "all");
		// The openKey comes from Token.Builder.openKey and is null if that was never called.
		parameters.put("openkey", token.getOpenKey());
		parameters.put("format", "json");
		parameters.put("content", content);
		ImageItem imageItem = new ImageItem(imagePath);
		// Only the file name goes into "pic"; the file's data is passed to doPost below as the
		// ImageItem.
		parameters.put("pic", imageItem.getName());

		// 用POST请求，传递图片数据
		String result = HttpUtil.doPost(tencent.getPublishPicUrl(), parameters, imageItem, 1);
		return ShareResultParser.parse(SNSType.TENCENT, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String content, URL imageUrl) {
		parameters.clear();

		parameters.put("oauth_consumer_key", tencent.getAppKey());
		parameters.put("access_token", token.getAccessToken());
		parameters.put("openid", token.getUid());
		parameters.put("clientip", "203.0.113.10");
		parameters.put("oauth_version", "2.a");
		parameters.put("scope", "all");
		parameters.put("openkey", token.getOpenKey());
		parameters.put("format", "json");
		parameters.put("content", content);
		// The image is given only by its address and no ImageItem is passed, so the publish-by-URL
		// endpoint is used.
		parameters.put("pic_url", imageUrl.toString());

		// 用POST请求，传递图片URL
		String result = HttpUtil.doPost(tencent.getPublishNetPicUrl(), parameters);
		return ShareResultParser.parse(SNSType.TENCENT, result);
	}
}
