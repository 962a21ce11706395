/*
 * Static entry point that hands out two kinds of sharer: intent-based sharing built from a
 * Context, and network sharing built from an OAuth whose type picks the network.
 */
package com.share;

import android.content.Context;

import com.share.android.AnroidFactory;
import com.share.sns.SNSFactory;
import com.share.sns.bean.OAuth;

/**
 * 分享的工厂类
 * 
 * 仅仅提供两个工厂方法，一个用于分享到Android的一些Activity中
 * 即分享到，短信，彩信邮箱等中。
 * 
 * 另一个工厂方法用于分享到各个微博中。
 *
 */
public final class ShareFactory {

	/**
	 * The private constructor keeps the class to its static factory methods.
	 */
	private ShareFactory()
	{
	}
	
	/**
	 *  将内容分享到短信 彩信 email等等地方
	 * 
	 * @param context
	 */
	public static Share4Android getShare4Android(Context context)
	{
		return AnroidFactory.getShareAndroid(context);
	}

	/**
	 * 将内容分享到各个微博中，比如新浪、腾讯、人人等社交网络
	 * @param oauth
	 */
	public static Share4SNS getShare4SNS(OAuth oauth)
	{
		return SNSFactory.getShareSNS(oauth);
	}
	
}
