/*
 * Builds one full-size MyImageView per Moment for a Gallery. For a moment with an image path, it
 * asks BitmapManager for a bitmap keyed by the detail folder plus the cached file name, and
 * requests a load first when none is available. If no bitmap comes back, a loading placeholder is
 * shown and an AsyncImageLoader is started for that view. A moment without an image gets a voice
 * or words placeholder, chosen by its mark. The static matrices are shared by every adapter
 * instance.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the last size seen; getCount refreshes it only while moments is non-null.
	 */
	int count = 0;
	public List<Moment> moments;
	private static float screenWidth = 0, screenHeight = 0;
	private static Matrix matrix = new Matrix();
	/**
	 * Nothing here changes savedMatrix, so matrix.set(savedMatrix) resets matrix to identity
	 * before each translation.
	 */
	private static Matrix savedMatrix = new Matrix();

	@Override
	public int getCount() {
		if (moments != null) {
			count = moments.size();
		}
		return count;
	}

	public GalleryAdapter(Context c, List<Moment> moments1) {
		this.context = c;
		moments = moments1;
	}

	@Override
	public Moment getItem(int position) {
		return moments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyImageView iv = null;
		Moment moment = getItem(position);
		// Records, in a global field, the position of the view built most recently.
		Configs.currentindex = position;
		if (moment.image != null && !moment.image.equals("")) {
			// Takes the file name between the last '/' and the last '.', so "a/b/pic.jpg" gives
			// "pic".
			String temp = AsyncImageLoader.cacheName(moment.image);
			String files = FileUtils.detail + temp;
			if (!BitmapManager.getInstance().isAvailable(files)) {
				BitmapManager.getInstance().putBitmap(files, 1);
			}
			Bitmap bitmap = BitmapManager.getInstance().getBitmap(files);
			if (bitmap != null) {
				iv = new MyImageView(context, bitmap.getWidth(),
						bitmap.getHeight());
				// FILL_PARENT makes each view fill its gallery cell, and layoutToCenter then
				// places the bitmap inside it.
				iv.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				iv.layoutToCenter();
				iv.setImageBitmap(bitmap);
			} else {
				Bitmap mdefault;
				try {
					mdefault = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.loading_pic);
					matrix.set(savedMatrix);
					// Centres the placeholder: with screenWidth 480 and a 100-pixel-wide bitmap,
					// (int) 380 / 2 gives an x offset of 190.
					matrix.postTranslate(
							(int) (screenWidth - mdefault.getWidth()) / 2,
							(int) (screenHeight - mdefault.getHeight()) / 2);
					iv = new MyImageView(context, mdefault.getWidth(),
							mdefault.getHeight());
					iv.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					iv.setImageMatrix(matrix);
					iv.layoutToCenter();
					iv.setImageBitmap(mdefault);
				} catch (OutOfMemoryError e) {
				}
				// The loader is given the placeholder view so it can later show the real image
				// there.
				AsyncImageLoader imgLoader = new AsyncImageLoader(context, iv,
						moment.image, 0, "b");
				imgLoader.start();
			}

		} else {
			Bitmap mdefault;
			try {
				// A mark of "3" picks the voice icon and any other mark picks the words icon; a
				// null mark throws.
				if (moment.mark.equals("3")) {
					mdefault = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.location_voice);
				} else {
					mdefault = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.location_words);
				}

				matrix.set(savedMatrix);
				matrix.postTranslate(
						(int) (screenWidth - mdefault.getWidth()) / 2,
						(int) (screenHeight - mdefault.getHeight()) / 2);
				iv = new MyImageView(context, mdefault.getWidth(),
						mdefault.getHeight());
				iv.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				iv.setImageMatrix(matrix);
				iv.layoutToCenter();
				iv.setImageBitmap(mdefault);
			} catch (OutOfMemoryError e) {
			}
		}
		// iv stays null when decoding fails with OutOfMemoryError, so null is returned in that
		// case.
		return iv;
	}

}
