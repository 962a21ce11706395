/*
 * Implements every Share4Android method directly for devices matched as MOTO. SMS and MMS go to
 * one fixed compose activity named by explicit class, while email goes through a system chooser.
 * Every intent carries FLAG_ACTIVITY_NEW_TASK because it is started from a plain Context.
 */
package com.share.android;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.share.Share4Android;

import java.util.ArrayList;

/**
 * <b>特殊说明:</b>
 * 1.厂商已经定制了短信应用，短信和彩信直接启动该应用的ComposeMessageActivity。
 * */
class MotoShare implements Share4Android {

	private Context	context	= null;

	public MotoShare(Context context) {
		this.context = context;
	}

	@Override
	public void shareBySMS(String content) {
		Intent intent = new Intent();
		// With an explicit class name there is no chooser, and startActivity throws
		// ActivityNotFoundException when that package is absent.
		intent.setClassName("com.motorola.blur.conversations", "com.motorola.blur.conversations.ui.ComposeMessageActivity");
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void shareByMMS(String subject, String content, ArrayList<Parcelable> images) {
		Intent intent = null;
		// The action depends on the image count. Two or more images use ACTION_SEND_MULTIPLE with
		// the whole list as EXTRA_STREAM, one image uses ACTION_SEND with the single item, and
		// none sends text only; for example, 3 images give SEND_MULTIPLE with a list of 3.
		if (images != null && images.size() > 1) {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
		}
		intent.setClassName("com.motorola.blur.conversations", "com.motorola.blur.conversations.ui.ComposeMessageActivity");
		intent.putExtra("subject", subject);
		intent.putExtra("sms_body", content);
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
