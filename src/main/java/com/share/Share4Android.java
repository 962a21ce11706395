package com.share;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 分享到Android 的一些Activity中，分享文字、分享图片
 * 分享文字到短信、邮箱
 * 分享图文信息到彩信、邮箱
 * 
 * <p>如果要分享图片到彩信及邮箱中，图片需以Uri的形式传入。</p>
 * 
 */
public interface Share4Android {

	/**
	 * 选择Activity是的标题
	 */
	public static final String	TIP	= "请选择";

	/**
	 * @param shareText
	 */
	void shareBySMS(String shareText);

	/**
	 * @param subject
	 * @param content
	 * @param images
	 */
	void shareByMMS(String subject, String content, ArrayList<Parcelable> images);

	/**
	 * @param subject
	 * @param content
	 * @param images
	 */
	void shareByEmail(String subject, String content, ArrayList<Parcelable> images);

}
