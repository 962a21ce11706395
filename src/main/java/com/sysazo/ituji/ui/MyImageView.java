package com.sysazo.ituji.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One full-screen page of the moment gallery. The picture is drawn through the image matrix.
 * imageWidth and imageHeight give the area the picture is shown in: a larger picture is shrunk to
 * fit it. After layoutToCenter the picture is put in the middle of the view on every layout, so
 * it stays centred when the view is resized or given a new picture.
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;
	private boolean center = false;

	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		init(this);
	}

	/**
	 * The view draws its picture through the image matrix.
	 */
	public void init(MyImageView view) {
		view.setScaleType(ScaleType.MATRIX);
	}

	public void layoutToCenter() {
		center = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (center) {
			Drawable drawable = getDrawable();
			if (drawable == null)
				return;
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			float scale = 1.0f;
			if (dw > imageWidth || dh > imageHeight) {
				scale = Math.min((float) imageWidth / dw, (float) imageHeight / dh);
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate((right - left - dw * scale) / 2, (bottom - top - dh * scale) / 2);
			setImageMatrix(matrix);
		}
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
