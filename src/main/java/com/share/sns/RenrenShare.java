/*
 * Publishes to the RENREN network through signed form POSTs. Each method fills the shared
 * parameters map with an API method name and the token's access token, then signs the map with the
 * app secret from the SNS config. It posts the map to the matching endpoint and turns the reply
 * into a ShareCode with ShareResultParser.
 */
package com.share.sns;

import com.share.Share4SNS;
import com.share.sns.bean.OAuth;
import com.share.sns.bean.SNS;
import com.share.sns.bean.Token;
import com.share.sns.http.HttpUtil;
import com.share.sns.util.ImageItem;
import com.share.sns.util.SNSUtil;
import com.share.sns.util.ShareResultParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 人人网分享
 * 
 *
 */
class RenrenShare implements Share4SNS {

	private SNS	renren		= null;
	/**
	 * Reused by every call; each method clears it first so keys left from a previous call are
	 * neither posted nor signed.
	 */
	private Map<String, String>	parameters	= null;

	public RenrenShare(OAuth oauth) {
		this.renren = SNS.getSNS(SNSType.RENREN, oauth);
		this.parameters = new HashMap<String, String>();
	}

	@Override
	public ShareCode shareText(Token token, String text) {
		String result = "";
		parameters.clear();
		parameters.put("status", text);
		parameters.put("v", "1.0");
		parameters.put("format", "json");
		parameters.put("method", "status.set");
		parameters.put("access_token", token.getAccessToken());
		// The signature is computed after all other keys are in place and before sig itself is
		// added, so a parameter put after this line would not be covered.
		parameters.put("sig", SNSUtil.makeRenrenSig(parameters, renren.getAppSecret()));
		result = HttpUtil.doPost(renren.getPublishUrl(), parameters);
		return ShareResultParser.parse(SNSType.RENREN, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String text, String path) {
		String result;
		parameters.clear();
		parameters.put("v", "1.0");
		parameters.put("format", "json");
		parameters.put("method", "photos.upload");
		parameters.put("access_token", token.getAccessToken());
		ImageItem imageItem = new ImageItem(path);
		// Spaces become dashes before trim, so trim only strips other whitespace at the ends; for
		// example, "a b " becomes "a-b-".
		parameters.put("caption", text.replaceAll(" ", "-").trim());
		parameters.put("sig", SNSUtil.makeRenrenSig(parameters, renren.getAppSecret()));
		result = HttpUtil.doPost(renren.getPublishPicUrl(), parameters, imageItem, 2);
		return ShareResultParser.parse(SNSType.RENREN, result);
	}

	@Override
	public ShareCode shareImageText(Token token, String text, URL url) {
		String result = "";
		parameters.clear();
		parameters.put("comment", text);
		parameters.put("v", "1.0");
		parameters.put("format", "json");
		parameters.put("method", "share.share");
		parameters.put("access_token", token.getAccessToken());
		parameters.put("type", "6");
		parameters.put("url", url.toString());
		parameters.put("sig", SNSUtil.makeRenrenSig(parameters, renren.getAppSecret()));
		result = HttpUtil.doPost(renren.getPublishNetPicUrl(), parameters);
		return ShareResultParser.parse(SNSType.RENREN, result);
	}

}
