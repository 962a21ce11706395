/*
 * Overrides MMS and email sharing from AndroidShare for devices matched as HTC, and keeps the
 * inherited SMS path. Both methods start activities from the stored Context with
 * FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity Context launch them.
 */
package com.share.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

class HTCShare extends AndroidShare {
	
	private Context context	= null;
	
	public HTCShare(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public void shareByMMS(String subject, String content, ArrayList<Parcelable> urls) {
		String MMS_ACTIPN = "android.intent.action.SEND_MSG";
		Intent intent = new Intent();
		intent.setAction(MMS_ACTIPN);
		intent.putExtra("subject",subject);
		intent.putExtra("sms_body",content);
		// Only the first element is attached, and it must be a Uri or the cast throws
		// ClassCastException; any further images are ignored.
		if (urls != null && urls.size() > 0) {
			intent.setType("image/jpeg");
			Uri uri = (Uri) urls.get(0);
			intent.putExtra(Intent.EXTRA_STREAM,uri);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void shareByEmail(String subject, String content, ArrayList<Parcelable> urls){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra("From Android", true);
		shareIntent.putExtra(Intent.EXTRA_EMAIL,"");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		shareIntent.setType("text/plain");
		if (urls != null && urls.size() > 0) {
			// An image replaces the text/plain type set above, so the chooser titled TIP offers
			// apps that accept images.
			shareIntent.setType("image/*");
			Uri uri = (Uri) urls.get(0);
			shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
		}
		Intent intent = Intent.createChooser(shareIntent,TIP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
