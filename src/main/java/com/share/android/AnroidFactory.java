/*
 * Chooses a Share4Android implementation by matching lowercase substrings against the device's
 * Build.PRODUCT and Build.MODEL. getShareAndroid asks getMaker for a Maker, then builds HTCShare,
 * MotoShare or AndroidShare around the given Context. Every Maker other than HTC and MOTO falls
 * through to AndroidShare.
 */
package com.share.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.share.Share4Android;

/**
 * 根据不同的手机制造商生成不同的调用接口
 * 
 *
 */
public final class AnroidFactory {

	private AnroidFactory(){}
	

	private static final String			HTC			= "htc";
	private static final String			MOTO		= "moto";
	private static final String			MEIZU		= "meizu";
	private static final String			LG			= "lg";
	private static final String			SAM			= "sam";
	private static final String			SONY		= "sony";
	
	private static Share4Android				instance	= null;
	
	/**
	 * 手机厂商
	 */
	private static enum Maker {
		HTC, MOTO, MEIZU, LG, SAM,SONY, ANDROID
	};
	
	public static Share4Android getShareAndroid(Context context) {
		Maker maker =  getMaker();
		Log.d("AndroidFactory","the maker is:"+getMaker());
		switch (maker) {
			case HTC:
				instance = new HTCShare(context);
				break;
			case MOTO:
				instance = new MotoShare(context);
				break;
			default:
				instance = new AndroidShare(context);
				break;
		}
		return instance;
	}

	
	/**
	 * 得到当前手机（Android）的生产制造商
	 * 
	 */
	private static Maker getMaker() {
		String product = Build.PRODUCT.toLowerCase();
		String model = Build.MODEL.toLowerCase();
		// Tests run in a fixed order and the first hit wins, so a model string holding both "htc"
		// and "lg" yields HTC. No hit yields ANDROID.
		Maker maker = contain(product, model, HTC) ? Maker.HTC : (contain(
				product, model, MOTO) ? Maker.MOTO
				: (contain(product, model, MEIZU) ? Maker.MEIZU
						: (contain(product, model, LG) ? Maker.LG
								: (contain(product, model, SAM) ? Maker.SAM
										: (contain(product, model, SONY) ? Maker.SONY
												: Maker.ANDROID)))));
		return maker;
	}

	/**
	 * True when target occurs anywhere in either string; for example, the model "abc moto x"
	 * contains "moto".
	 */
	private static boolean contain(String product, String model, String target) {
		int indexPro = product.indexOf(target);
		int indexModel = model.indexOf(target);
		return (indexPro != -1 || indexModel != -1);
	}
}
