package com.share.sns.util;

import com.share.sns.bean.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * SNS请求用到的工具：URL编码、人人网签名、解析授权回调中的Token
 */
public final class SNSUtil {

	private SNSUtil() {

	}

	/**
	 * UTF-8 URL编码，如" "得到"+"
	 */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 人人网的签名：参数按参数名排序，拼成k=v（中间无分隔符），末尾加上Secret，取MD5的十六进制小写串
	 */
	public static String makeRenrenSig(Map<String, String> params, String secret) {
		StringBuilder b = new StringBuilder();
		Map<String, String> sorted = new TreeMap<String, String>(params);
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			b.append(entry.getKey() + "=" + entry.getValue());
		}
		b.append(secret);
		return md5(b.toString());
	}

	/**
	 * 解析授权回调地址中'#'后面的部分，如"access_token=A&expires_in=N&uid=U"（新浪）
	 * 或"access_token=A&expires_in=N&openid=O&openkey=K"（腾讯）；没有uid时用openid作为uid
	 */
	public static Token parseToken(String source) {
		Map<String, String> values = new HashMap<String, String>();
		String[] pairs = source.split("&");
		for (String pair : pairs) {
			int index = pair.indexOf("=");
			if (index > 0) {
				values.put(pair.substring(0, index), decode(pair.substring(index + 1)));
			}
		}
		String uid = values.get("uid");
		if (uid == null) {
			uid = values.get("openid");
		}
		int expires = (int) Long.parseLong(values.get("expires_in"));
		return new Token.Builder(values.get("access_token"), expires).uid(uid).openKey(values.get("openkey")).build();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
