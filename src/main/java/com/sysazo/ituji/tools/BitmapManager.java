package com.sysazo.ituji.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * One cache of decoded pictures for the whole app, keyed by file path (or by a name such as
 * "cover" for a picture put in ready-made). The entries are soft references, so the system may
 * drop them when memory runs low; isAvailable then reports false and the picture is decoded again.
 */
public class BitmapManager {
	private static BitmapManager instance = null;
	private HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

	private BitmapManager() {
	}

	public static BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * Decodes the file at 1/inSampleSize of each side and keeps it under the path, unless a usable
	 * one is kept already. A missing or broken file leaves nothing under the path.
	 */
	public void putBitmap(String path, int inSampleSize) {
		if (!isAvailable(path)) {
			putBitmaps(path, inSampleSize);
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			bitmaps.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Like putBitmap(String, int), but decodes the file again even when it is kept already, e.g.
	 * after the file has been rewritten.
	 */
	public void putBitmaps(String path, int inSampleSize) {
		bitmaps.remove(path);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			putBitmap(path, BitmapFactory.decodeFile(path, opts));
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing usable is kept under the key.
	 */
	public Bitmap getBitmap(String key) {
		if (!isAvailable(key)) {
			return null;
		}
		return bitmaps.get(key).get();
	}

	public boolean isAvailable(String key) {
		SoftReference<Bitmap> ref = bitmaps.get(key);
		if (ref == null) {
			return false;
		}
		Bitmap bitmap = ref.get();
		return bitmap != null && !bitmap.isRecycled();
	}

	public void remove(String key) {
		bitmaps.remove(key);
	}
}
