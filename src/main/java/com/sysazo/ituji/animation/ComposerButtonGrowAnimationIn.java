package com.sysazo.ituji.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows a view from nothing to its full size around its centre.
 */
public class ComposerButtonGrowAnimationIn extends ScaleAnimation {

	public ComposerButtonGrowAnimationIn(int durationMillis) {
		super(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(durationMillis);
	}
}
