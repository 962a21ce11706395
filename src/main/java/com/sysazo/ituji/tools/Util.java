package com.sysazo.ituji.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Helpers for sharing to WeChat: the file bytes and a thumbnail of a picture.
 */
public class Util {

	/**
	 * Reads len bytes from offset, or the whole file from offset when len is -1. Returns null when
	 * the file cannot be read.
	 */
	public static byte[] readFromFile(String fileName, int offset, int len) {
		try {
			File file = new File(fileName);
			if (len == -1) {
				len = (int) file.length() - offset;
			}
			byte[] b = new byte[len];
			RandomAccessFile in = new RandomAccessFile(file, "r");
			in.seek(offset);
			in.readFully(b);
			in.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the picture at about height x width. With crop the picture fills the whole size and
	 * the middle is cut out; without it the picture is fitted inside the size and keeps its
	 * proportions. Returns null when the picture cannot be decoded.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			double beY = options.outHeight * 1.0 / height;
			double beX = options.outWidth * 1.0 / width;
			// crop: scale by the smaller ratio so both sides cover the size; else by the larger.
			double be = crop ? Math.min(beX, beY) : Math.max(beX, beY);
			int newWidth = (int) (options.outWidth / be);
			int newHeight = (int) (options.outHeight / be);
			options = new BitmapFactory.Options();
			options.inSampleSize = be > 1 ? (int) be : 1;
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			if (bm == null) {
				return null;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
			if (scaled != bm) {
				bm.recycle();
			}
			bm = scaled;
			if (crop) {
				int x = (bm.getWidth() - width) / 2;
				int y = (bm.getHeight() - height) / 2;
				Bitmap cropped = Bitmap.createBitmap(bm, Math.max(x, 0), Math.max(y, 0),
						Math.min(width, bm.getWidth()), Math.min(height, bm.getHeight()));
				if (cropped != bm) {
					bm.recycle();
				}
				bm = cropped;
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
}
