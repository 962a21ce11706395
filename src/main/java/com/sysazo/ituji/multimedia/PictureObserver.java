package com.sysazo.ituji.multimedia;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * Watches the phone's picture store. On every change it looks up the file path of the newest
 * picture and passes it to the change listener.
 */
public class PictureObserver extends ContentObserver {

	private Context context;
	private ChangeListener changeListener;

	public PictureObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// The newest picture is the one with the highest id.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " desc");
		if (cursor == null)
			return;
		if (cursor.moveToFirst() && changeListener != null) {
			changeListener.onChange(cursor.getString(0));
		}
		cursor.close();
	}

	public interface ChangeListener {
		public void onChange(String path);
	}
}
