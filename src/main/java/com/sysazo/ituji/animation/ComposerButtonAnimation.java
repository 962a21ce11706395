package com.sysazo.ituji.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows one composer button out of nothing (IN) or shrinks it away (OUT), fading it at the same
 * time.
 */
public class ComposerButtonAnimation extends InOutAnimation {

	private static final int DURATION = 300;

	public ComposerButtonAnimation(Direction direction, long durationMillis, View view) {
		super(direction, durationMillis, new View[] { view });
	}

	/**
	 * Starts the animation on every child of the wrapper.
	 */
	public static void startAnimations(ViewGroup composerButtonsWrapper, Direction direction) {
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			View button = composerButtonsWrapper.getChildAt(i);
			button.startAnimation(new ComposerButtonAnimation(direction, DURATION, button));
		}
	}

	@Override
	protected void addInAnimation(View[] views) {
		addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(0f, 1f));
	}

	@Override
	protected void addOutAnimation(View[] views) {
		addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		addAnimation(new AlphaAnimation(1f, 0f));
	}
}
