package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;

/**
 * 首次启动的欢迎界面. LoadView opens it once, on the first run. A fling to the left turns to the
 * next image, and past the last image, or a tap on the arrow, opens HomeView with showtip 1 so
 * that the start help is shown.
 */
public class Welcome extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private ViewFlipper flipper;
	private GestureDetector mGestureDetector;
	private ImageView jiantou;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadImg(savedInstanceState, false, false);
		setContentView(R.layout.welcome);
		jiantou = (ImageView) findViewById(R.id.jiantou);
		mGestureDetector = new GestureDetector(this);

		flipper = (ViewFlipper) findViewById(R.id.details);

		flipper.setOnTouchListener(this);
		flipper.setLongClickable(true);
		jiantou.setOnClickListener(startListener);
	}

	protected void loadImg(Bundle savedInstanceState, boolean isFullScreen,
			boolean isTitleBar) {
		if (!isFullScreen) {
			// 全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (!isTitleBar) {
			// 取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	private View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			gotoHome();
		}
	};

	/**
	 * showtip 1 makes HomeView show the start help image over the first page.
	 */
	private void gotoHome() {
		Intent intent = new Intent();
		Bundle be = new Bundle();
		be.putInt("showtip", 1);
		intent.putExtras(be);
		intent.setClass(Welcome.this, HomeView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		if (e1.getX() - e2.getX() > 100) {
			// 向左滑动: 下一张, 最后一张之后进入首页
			if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
				flipper.showNext();
			} else {
				gotoHome();
			}
			return true;
		} else if (e2.getX() - e1.getX() > 100) {
			if (flipper.getDisplayedChild() > 0) {
				flipper.showPrevious();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
