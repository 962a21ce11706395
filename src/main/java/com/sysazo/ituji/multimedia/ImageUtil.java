package com.sysazo.ituji.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the map markers and the moment gallery.
 */
public class ImageUtil {

	/**
	 * Decodes a drawable resource, reading every inSampleSize-th pixel (1 keeps the full size).
	 */
	public static Bitmap getBestBitmap(Context context, int resId, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Scales the bitmap to newWidth x newHeight.
	 */
	public static Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
