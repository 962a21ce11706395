/*
 * Builds an animation set for some views: the constructor has the subclass add in or out
 * animations by direction, then gives the whole set one duration.
 */
package com.sysazo.ituji.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {

	public enum Direction {
		IN, OUT
	}
	public Direction direction;

	public InOutAnimation(Direction direction, long durationMillis, View[] views) {

		// Passing true makes the child animations share this set's interpolator.
		super(true);
		this.direction = direction;

		switch (this.direction) {
		case IN:
			// The abstract add methods run inside this constructor, so a subclass override sees
			// its own fields before their initializers have run.
			addInAnimation(views);
			break;
		case OUT:
			addOutAnimation(views);
			break;
		}
		setDuration(durationMillis);
	}

	protected abstract void addInAnimation(View[] view);

	protected abstract void addOutAnimation(View[] view);
}
