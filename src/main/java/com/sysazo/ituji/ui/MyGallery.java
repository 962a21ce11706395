package com.sysazo.ituji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the moment detail screens that moves exactly one page per fling, whatever the speed
 * of the fling. A tap shows or hides the menu bar of the screen that holds it.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving to the right shows the previous page, like the left key.
		if (velocityX > 0) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		super.onSingleTapUp(e);
		if (getContext() instanceof LocMomentDetailView) {
			LocMomentDetailView.showcontent();
		} else {
			MomentDetailView.showcontent();
		}
		return true;
	}
}
