/*
 * Posts a trip or moment to up to three social networks through the share library, choosing
 * networks by flags in the sharetosns array, where index 0, 1 and 2 select the SINA, TENCENT and
 * RENREN user entries held by UserManager. Each branch takes that user's token, gets a Share4SNS
 * from ShareFactory with an OAuth setting from FileUtils, and posts either text alone or text plus
 * an image whose local path is built from the image's file name. The two string-returning methods
 * turn the library's ShareCode into "OK", "REPEAT" or "ERROR", while the upload method ignores
 * results.
 */
package com.sysazo.ituji.tools;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.share.Share4SNS;
import com.share.ShareFactory;
import com.share.sns.SNSType;
import com.share.sns.ShareCode;

/**
 * 类描述：通过SNS分享的管理类
 */

public class ShareSNSManager {

	/**
	 * Shares a trip to every flagged network in turn, and each branch overwrites the result, so
	 * the returned string reflects only the last network tried; e.g. flags {1,0,1} with SINA
	 * giving OK and RENREN giving REPEAT return "REPEAT". Any exception, such as a null user bean
	 * or an array shorter than three, stops the remaining networks and yields "ERROR".
	 */
	public static String SharetoSNSforTrip(String snstext, Trip trip, int[] sharetosns, String device) {
		String sharetoSNSresult;
		try {
			// Preset so that a call with no flag equal to 1 returns "ERROR".
			sharetoSNSresult = "ERROR";
			UserBean weibouser;
			// The posted text is the caller's text, then an @mention of the trip's nickname, then
			// a link ending in the trip id with the title appended right after the id.
			String path = "@" + trip.nickname + " " + " http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid + trip.title;
			String text = snstext + path;

			if (sharetosns[0] == 1) {// 新浪
				weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					// Takes the file name between the last '/' and the last '.', e.g.
					// "a/b/pic.jpg" gives "pic", and the image is read from FileUtils.trip plus
					// that name; if there is no '.' after the last '/', substring throws and the
					// catch returns "ERROR".
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}

				// Only OK and REPEAT are told apart; every other ShareCode becomes "ERROR".
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			}
			if (sharetosns[1] == 1) {// 腾讯
				weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			}
			if (sharetosns[2] == 1) {// 人人
				weibouser = UserManager.getInstance().getUserBean(SNSType.RENREN.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			}
		} catch (Exception e) {
			sharetoSNSresult = "ERROR";
		}
		return sharetoSNSresult;
	}

	/**
	 * Unlike the trip method, the flags form an else-if chain, so only the first flagged network
	 * is posted to, in the order SINA, TENCENT, RENREN. The text still links to the trip, while
	 * the image comes from the moment's image under FileUtils.detail. An exception leaves the
	 * "ERROR" set at the start of the try.
	 */
	public static String SharetoSNSforMoment(String snstext, Trip trip, Moment detail, int[] sharetosns, String device) {
		String sharetoSNSresult = null;
		try {
			UserBean weibouser;
			sharetoSNSresult = "ERROR";
			String path = "@" + trip.nickname + " " + " http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid + trip.title;
			String text = snstext + path;

			if (sharetosns[0] == 1) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
				ShareCode sc;
				if (detail.image != null && !detail.image.equals("")) {
					String picName = detail.image.substring(detail.image.lastIndexOf("/") + 1,
							detail.image.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.detail + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			} else if (sharetosns[1] == 1) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (detail.image != null && !detail.image.equals("")) {
					String picName = detail.image.substring(detail.image.lastIndexOf("/") + 1,
							detail.image.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.detail + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			} else if (sharetosns[2] == 1) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.RENREN.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (detail.image != null && !detail.image.equals("")) {
					String picName = detail.image.substring(detail.image.lastIndexOf("/") + 1,
							detail.image.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), text, FileUtils.detail + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), text);
				}
				if (sc == ShareCode.OK) {
					sharetoSNSresult = "OK";
				}else if(sc == ShareCode.REPEAT){
					sharetoSNSresult = "REPEAT";
				}else {
					sharetoSNSresult = "ERROR";
				}
			}
		} catch (Exception e) {

		}
		return sharetoSNSresult;
	}

	/**
	 * Posts a trip to every flagged network without reporting results; the text is the caller's
	 * prefix, then the title, then the link. The image keeps its extension: the part after the
	 * last '/' is read from FileUtils.PhotoStorageDir, e.g. "x/pic.jpg" gives PhotoStorageDir +
	 * "pic.jpg". An exception from one network silently skips the ones after it.
	 */
	public static void sharetosnsforupload(String gs, Trip trip, int[] sharetosns, String device) {
		try {
			if (sharetosns[0] == 1) {
				UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
				String txt = gs + trip.title + " http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid;
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1);
					share.shareImageText(weibouser.getToken(), txt, FileUtils.PhotoStorageDir + picName);
				} else {
					share.shareText(weibouser.getToken(), txt);
				}
			}
			if (sharetosns[1] == 1) {
				UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
				String txt = gs + trip.title + " http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid;
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1);
					share.shareImageText(weibouser.getToken(), txt, FileUtils.PhotoStorageDir + picName);
				} else {
					share.shareText(weibouser.getToken(), txt);
				}
			}
			if (sharetosns[2] == 1) {
				UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.RENREN.name());
				String txt = gs + trip.title + " http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid;
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1);
					share.shareImageText(weibouser.getToken(), txt, FileUtils.PhotoStorageDir + picName);
				} else {
					share.shareText(weibouser.getToken(), txt);
				}
			}
		} catch (Exception e) {

		}
	}

}
