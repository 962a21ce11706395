package com.sysazo.ituji.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.sysazo.ituji.tools.MoietyViewFlipper;

/**
 * 所有主界面接集成的类
 * 
 */
public class BaseActivity extends Activity implements MenuView.OnMenuClickListener {

	private MoietyViewFlipper moietyView;
	private FrameLayout baseLayout;
	private MenuView menuView;
	private FrameLayout mask;
	private int view = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moietyView = new MoietyViewFlipper(this);

		// This uses super because setContentView is overridden below to add into baseLayout, which
		// is still null at this point.
		super.setContentView(moietyView);
		init();

	}

	private void init() {
		// 绑定baseView，moietyView中addBaseView中添加基本界面布局
		baseLayout = new FrameLayout(getApplicationContext());

		// baseLayout receives all subclass content, so it must exist before any subclass calls
		// setContentView.
		moietyView.addBaseView(baseLayout);

		menuView = new MenuView(this);

		// 绑定menuView，menuView中添加菜单
		moietyView.addMoietyView(menuView);

		menuView.setOnMenuClickListener(this);

		mask = new FrameLayout(getApplicationContext());

		mask.setClickable(true);
		mask.setFocusable(true);
		mask.setBackgroundColor(android.R.color.transparent);
		// While the menu is open, any touch on the mask closes it. Returning false lets the touch
		// continue to other handlers.
		mask.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				cancel();
				return false;
			}

		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated into baseLayout, so subclass content sits beside the sliding menu
		// instead of replacing it.
		LayoutInflater.from(getApplicationContext()).inflate(layoutResID,
				baseLayout);
	}

	@Override
	public void setContentView(View view) {
		if (baseLayout != null)
			baseLayout.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (baseLayout != null)
			baseLayout.addView(view, params);
	}

	// 展现转换菜单
	protected void show() {
		// This guard keeps the mask from being added twice. The mask is added last, so it lies
		// above the content.
		if (!moietyView.isShowQuickView()) {
			moietyView.showQuickView();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			baseLayout.addView(mask, params);

			// This is called after the state changes, so isShown() already reports the new state.
			onStatusChanged(isShown());

			// 显示menuView数据，以执行动画
			menuView.showData();
		}
	}

	// 取消转换菜单
	protected void cancel() {
		if (moietyView.isShowQuickView()) {
			baseLayout.removeView(mask);
			moietyView.hideQuickView();
			onStatusChanged(isShown());
		}
	}

	// 状态改变，isShowing为true则显示，为false则隐藏
	protected void onStatusChanged(boolean isShowing) {
	}

	// 转换菜单是否已经显示
	protected boolean isShown() {
		return moietyView.isShowQuickView();
	}

	// 监听返回按钮的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back closes an open menu first. Only when the menu is closed does normal back handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && moietyView.isShowQuickView()) {
			cancel();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	// 监听主菜单的单击事件
	@Override
	public void onMenuClick(int position) {
		// The menu closes before the subclass handles the chosen position.
		cancel();
		onMenuAction(position);
	}

	// 对主菜单单击事件进行响应，子类需要进行重写
	protected void onMenuAction(int position) {
	}
}
