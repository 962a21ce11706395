package com.share.android;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.share.Share4Android;

import java.util.ArrayList;

/**
 * 通用的Android分享：短信、彩信、邮件都交给系统中能处理对应Intent的应用
 */
class AndroidShare implements Share4Android {

	private Context	context	= null;

	public AndroidShare(Context context) {
		this.context = context;
	}

	@Override
	public void shareBySMS(String shareText) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", shareText);
		intent.setType("vnd.android-dir/mms-sms");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void shareByMMS(String subject, String content, ArrayList<Parcelable> images) {
		Intent intent = null;
		// More than one image needs ACTION_SEND_MULTIPLE with a list extra.
		if (images != null && images.size() > 1) {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
		}
		intent.putExtra("subject", subject);
		intent.putExtra("sms_body", content);
		intent.setType("text/plain");
		if (images != null && images.size() > 0) {
			intent.setType("image/jpeg");
			if (images.size() > 1) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void shareByEmail(String subject, String content, ArrayList<Parcelable> images) {
		Intent intent = null;
		if (images != null && images.size() > 1) {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
		}
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setType("text/plain");
		if (images != null && images.size() > 0) {
			intent.setType("image/*");
			if (images.size() > 1) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
			}
		}
		Intent newIntent = Intent.createChooser(intent, TIP);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
