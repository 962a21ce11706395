package com.sysazo.ituji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.sysazo.ituji.tools.Configs;

/**
 * Gallery of the moment detail screens that moves exactly one page per fling, whatever the speed
 * of the fling. A tap switches the screen it is in (Configs.detail: 1 server moments, 2 local
 * moments) between its menu bar and its content bar.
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
		// The next page shows its content bar, not the menu bar.
		if (Configs.detail == 2) {
			LocMomentDetailView.hidecontent();
		} else if (Configs.detail == 1) {
			MomentDetailView.hidecontent();
		}
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (Configs.detail == 2) {
			LocMomentDetailView.showcontent();
		} else if (Configs.detail == 1) {
			MomentDetailView.showcontent();
		}
		return super.onSingleTapUp(e);
	}
}
