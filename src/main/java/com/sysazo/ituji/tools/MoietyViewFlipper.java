package com.sysazo.ituji.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Content view of every BaseActivity: two layers, the menu (moiety view) beneath and the screen's
 * own content (base view) above it. showQuickView slides the content to the right so the menu
 * shows on the left, with a strip of the content still in sight; hideQuickView slides it back.
 */
public class MoietyViewFlipper extends ViewGroup {
	private static final int DURATION = 300;

	private View baseView;
	private View moietyView;
	private Scroller scroller;
	private boolean showQuickView = false;
	// The present left edge of the content layer.
	private int offset = 0;

	public MoietyViewFlipper(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public void addBaseView(View base) {
		baseView = base;
		addView(base);
	}

	/**
	 * The menu goes beneath the content and stays hidden until showQuickView.
	 */
	public void addMoietyView(View moiety) {
		moietyView = moiety;
		moiety.setVisibility(View.INVISIBLE);
		addView(moiety, 0);
	}

	/**
	 * The state changes at once, the slide follows.
	 */
	public void showQuickView() {
		showQuickView = true;
		moietyView.setVisibility(View.VISIBLE);
		slideTo(getQuickWidth());
	}

	public void hideQuickView() {
		showQuickView = false;
		slideTo(0);
	}

	public boolean isShowQuickView() {
		return showQuickView;
	}

	// The menu takes four fifths of the width; the last fifth shows the content.
	private int getQuickWidth() {
		return getWidth() * 4 / 5;
	}

	private void slideTo(int x) {
		scroller.abortAnimation();
		scroller.startScroll(offset, 0, x - offset, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrX();
			if (baseView != null) {
				baseView.offsetLeftAndRight(offset - baseView.getLeft());
			}
			postInvalidate();
		} else if (!showQuickView && moietyView != null
				&& moietyView.getVisibility() == View.VISIBLE) {
			// Closed again: the menu is hidden so it neither shows through nor takes touches.
			moietyView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (baseView != null) {
			baseView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (moietyView != null) {
			moietyView.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (scroller.isFinished()) {
			offset = showQuickView ? width * 4 / 5 : 0;
		}
		if (moietyView != null) {
			moietyView.layout(0, 0, width * 4 / 5, height);
		}
		if (baseView != null) {
			baseView.layout(offset, 0, offset + width, height);
		}
	}
}
