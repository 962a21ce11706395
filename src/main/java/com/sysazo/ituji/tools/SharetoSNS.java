/*
 * Background thread that shares one trip to a single linked network and reports the outcome
 * through a Handler. run() builds the post text from string resources, the trip title, its link
 * and the device name, then looks for a stored SINA user, then TENCENT, then RENREN, and posts
 * with the first one found. The outcome is appended as a digit to a comma list, which is then
 * reduced to one message: SUCCESS, REPEAT or FAIL. Start it with start() so the network calls run
 * off the caller's thread; the Handler delivers the result on its own Looper's thread.
 */
package com.sysazo.ituji.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.share.Share4SNS;
import com.share.ShareFactory;
import com.share.sns.SNSType;
import com.share.sns.ShareCode;

public class SharetoSNS extends Thread {
	private Context context;
	private Trip trip;
	private String device;
	/**
	 * Message codes sent to sharehandler; they match the digits appended to sharetosns (1 for OK,
	 * 2 for repeat, 3 for any other code).
	 */
	final int SUCCESS = 1;
	final int REPEAT = 2;
	final int FAIL = 3;

	/**
	 * Collects one digit and a comma per attempted network, e.g. "1,"; because it starts empty, a
	 * run with no stored user ends in FAIL.
	 */
	private String sharetosns = "";
	private Handler sharehandler;

	public SharetoSNS(Context context, Trip trip, String device, Handler sharehandler) {
		this.context = context;
		this.trip = trip;
		this.device = device;
		this.sharehandler = sharehandler;
	}

	@Override
	public void run() {
		UserBean weibouser;
		// The link follows the title with no separator and the device name closes the text;
		// R.string.ht, hts and lz supply the wording around them.
		String path = context.getResources().getString(R.string.ht)
				+ trip.title + "http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + trip.tripid
				+ context.getResources().getString(R.string.hts)
				+ context.getResources().getString(R.string.lz) + device;
		try {
			// The else-if chain means only the first network with a stored user is used, checked
			// in the order SINA, TENCENT, RENREN.
			if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					// Same file name rule as ShareSNSManager: "a/pic.jpg" gives "pic", read from
					// FileUtils.trip; a path without a '.' after its last '/' throws and ends in
					// FAIL.
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), path, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), path);
				}
				if (sc == ShareCode.OK) {
					if (sharetosns == null) {
						sharetosns = "1,";
					} else {
						sharetosns = sharetosns + "1,";
					}
				} else if (sc == ShareCode.REPEAT) {
					if (sharetosns == null) {
						sharetosns = "2,";
					} else {
						sharetosns = sharetosns + "2,";
					}
				} else {
					if (sharetosns == null) {
						sharetosns = "3,";
					} else {
						sharetosns = sharetosns + "3,";
					}
				}
			} else if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					sc = share.shareImageText(weibouser.getToken(), path, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), path);
				}
				if (sc == ShareCode.OK) {
					if (sharetosns == null) {
						sharetosns = "1,";
					} else {
						sharetosns = sharetosns + "1,";
					}
				} else if (sc == ShareCode.REPEAT) {
					if (sharetosns == null) {
						sharetosns = "2,";
					} else {
						sharetosns = sharetosns + "2,";
					}
				} else {
					if (sharetosns == null) {
						sharetosns = "3,";
					} else {
						sharetosns = sharetosns + "3,";
					}
				}
			} else if (UserManager.getInstance().getUserBean(SNSType.RENREN.name()) != null) {
				weibouser = UserManager.getInstance().getUserBean(SNSType.RENREN.name());
				Share4SNS share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
				ShareCode sc;
				if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
					String picName = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/") + 1,
							trip.s_DefaultImage.lastIndexOf("."));
					Log.e("picName", picName);
					sc = share.shareImageText(weibouser.getToken(), path, FileUtils.trip + picName);
				} else {
					sc = share.shareText(weibouser.getToken(), path);
				}
				if (sc == ShareCode.OK) {
					if (sharetosns == null) {
						sharetosns = "1,";
					} else {
						sharetosns = sharetosns + "1,";
					}
				} else if (sc == ShareCode.REPEAT) {
					if (sharetosns == null) {
						sharetosns = "2,";
					} else {
						sharetosns = sharetosns + "2,";
					}
				} else {
					if (sharetosns == null) {
						sharetosns = "3,";
					} else {
						sharetosns = sharetosns + "3,";
					}
				}
			}
			// Reduces the list by priority, success over repeat over failure; with a single
			// attempt this simply reports that attempt's code.
			if (sharetosns.indexOf("1") > -1) {
				sharehandler.sendEmptyMessage(SUCCESS);
			} else if (sharetosns.indexOf("2") > -1) {
				sharehandler.sendEmptyMessage(REPEAT);
			} else {
				sharehandler.sendEmptyMessage(FAIL);
			}
		} catch (Exception e) {
			// Exceptions inside the try, such as a bad image path or a null token holder, still
			// send FAIL to the handler.
			sharehandler.sendEmptyMessage(FAIL);
		}
	}
}
