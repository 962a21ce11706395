/*
 * Static helpers for showing dialogs: one wait dialog kept in a static field so a later call can
 * cancel it, and a set of one-button message boxes. Every message helper builds a fresh
 * AlertDialog.Builder, sets a title from a string resource or from the caller, adds a single
 * confirm button with no listener, and shows it; tapping that button only closes the dialog. Only
 * the most recent wait dialog can be cancelled, because each showDialog call replaces the stored
 * reference.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysazo.ituji.R;

public class IDialog {
    /**
     * Shared by showDialog, cancelDialog and isDialogShow; it holds the last wait dialog created,
     * whichever activity created it.
     */
    private static  AlertDialog waitDialog;
    private static AlertDialog.Builder dialog;
    /**
     * 显示等待Dialog
     * @param context 上下文
     * @param title  显示的文字
     */
	public static void showDialog(Context context,String title) {
		waitDialog = new AlertDialog.Builder(context).create();
		// The context is cast to Activity here and below, so passing any other kind of Context
		// throws ClassCastException.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View view = inflater.inflate(R.layout.wait_view, null);
		TextView showtext=(TextView) view.findViewById(R.id.title);
		showtext.setText(title);
		Activity activity = (Activity)context;
		activity.setProgressBarVisibility(true);  
	    // Gives the inflated view layout parameters that ask for the full width and height of its
	    // parent.
	    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    view.setLayoutParams(lp);
		waitDialog.setView(view); 
		waitDialog.show();
	}
	/**
	 * 取消dialog
	 */
	public static void cancelDialog(){
		// Does nothing when no wait dialog was ever created or it is already hidden, so repeated
		// calls have no effect.
		if(waitDialog!=null&&waitDialog.isShowing()){
			waitDialog.cancel();
		}
	}
	/**
	 * 无数据时 提示框
	 * @param context
	 */
	public static void showNoDataDialog(Context context){
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.nodata);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	/**
	 * 反馈提交失败
	 * @param context
	 */
	public static void sumbitFailDialog(Context context) {
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.submitfailfeed);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	/**
	 * 请求超时提示
	 * @param context
	 */
	public static void showTimeoutDialog(Context context) {
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.timeout);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	/**
	 * 分享成功提示
	 * @param context
	 */
	public static void showSuccessDialog(Context context) {
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.sharesuccess);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
	
	/**
	 * 登录失败提示
	 * @param context
	 */
    public static void showLoginfailDialog(Context context) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.login_fail);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
    /**
     * 授权失败提示
     * @param context
     */
    public static void AuthLoginfailDialog(Context context) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.auth_fail);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
    /**
     * 未登录提示
     * @param context
     */
    public static void showLogin(Context context) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.nologin);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
    /**
     * 判断等待dialog是否已创建
     * @return
     */
    public static boolean isDialogShow(){
    	// Stays true after cancelDialog, because cancelling does not clear waitDialog; it only
    	// tells whether showDialog has run at least once.
    	return waitDialog!=null;
    }
    /**
     * 是否评论提示框
     * @param context
     */
    public static void showComments(Context context,String title) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
    /**
     * 录音时间提示框
     * @param context
     */
    public static void recorderr(Context context) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.recordtime);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}
    /**
     * 名称不能为空提示
     * @param context
     * @param title
     */
    public static void shownotbenull(Context context,String title) {
    	dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setNegativeButton(R.string.confirm, null);
		dialog.show();
	}


	
}
