/*
 * Previews a chosen head picture and uploads it as the user's head icon. onCreate reads the
 * UserInfo, the local path, the type and the picture URL from the intent extras and shows the
 * image. The save button starts a Connection and a progress dialog. The result comes back as a
 * broadcast handled by dialogReceiver, which is registered in onResume and unregistered in onStop.
 * Leaving by the back button, the back key or a successful upload reopens EditInformationView
 * carrying the current UserInfo.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Connection;

public class UpdateHeaderIcon extends Activity{

	private ImageView userlogo = null;
	private Button ok = null;// 保存按钮
	private Button goback = null;// 返回按钮
	private String picpath = null;// 图片地址
	/**
	 * Chooses the second putBitmap argument: 0 gives 4, and any other value gives 1.
	 */
	private int type = 0;
	private UserInfo userinfo;
	/**
	 * Picture URL from the extras, copied into userinfo.headicon before upload.
	 */
	private String another=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showpic);
		
		Bundle extra = this.getIntent().getExtras();
		userlogo = (ImageView) findViewById(R.id.userpic);
		ok = (Button) findViewById(R.id.save);
		goback = (Button) findViewById(R.id.goback);
		// Without extras, userinfo, picpath and another stay null and type stays 0.
		if (extra != null) {
			userinfo = (UserInfo) extra.getSerializable("userinfo");
			picpath = extra.getString("path");
			type = extra.getInt("type");
			another = extra.getString("pictureUrl");
		}
		if (type == 0) {
			BitmapManager.getInstance().putBitmap(picpath, 4);
			Bitmap bitmaps=BitmapManager.getInstance().getBitmap(picpath);
			
			// If the bitmap could not be loaded, the ImageView keeps whatever the layout shows.
			if(bitmaps!=null){
				userlogo.setImageBitmap(bitmaps);
			}

		} else {

			BitmapManager.getInstance().putBitmap(picpath, 1);
			Bitmap bitmaps=BitmapManager.getInstance().getBitmap(picpath);
			
			if(bitmaps!=null){
				userlogo.setImageBitmap(bitmaps);
			}
			

		}
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(UpdateHeaderIcon.this,EditInformationView.class);
	        	Bundle be=new Bundle();
	        	be.putSerializable("userinfo", userinfo);
	        	intent.putExtras(be);
	        	startActivity(intent);
	        	UpdateHeaderIcon.this.finish();

			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ContentResolver resolver=getContentResolver();
				String url="http://api.example/servlet/UpdateHeadIcon";
				// headicon is set to the picture URL before the request so the Connection sends
				// the new value; the "updateicon" broadcast later overwrites it with the url that
				// broadcast carries.
				userinfo.headicon=another.toString();
				openConn(url, 2, 0, userinfo, resolver);
			
				IDialog.showDialog(UpdateHeaderIcon.this, getResources().getString(R.string.upicon));

			}
		});

	}
	/**
	 * onClick returns right after start, and the outcome is reported through the broadcasts
	 * dialogReceiver listens for.
	 */
	private void openConn(String uri,int temp ,int type,UserInfo user,ContentResolver resolve){
		Connection conn=new Connection(uri, temp, type,UpdateHeaderIcon.this,
				user, resolve);
		conn.start();
	}

	/**
	 * Each branch cancels the dialog opened by the save button. Only "updateicon" leaves the
	 * screen; "FAIL" and "thread_fail" show a toast and keep the preview, so the user can press
	 * save again.
	 */
	private BroadcastReceiver dialogReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("updateicon")){
				IDialog.cancelDialog();
				String url=intent.getStringExtra("url");
				userinfo.headicon=url;
				Intent in=new Intent(UpdateHeaderIcon.this,EditInformationView.class);
				Bundle be=new Bundle();
				be.putSerializable("userinfo", userinfo);
				in.putExtras(be);
				startActivity(in);
				finish();	
				
			}else if(intent.getAction().equals("FAIL")){
				IDialog.cancelDialog();
				Toast.makeText(UpdateHeaderIcon.this, R.string.saveiconfail,Toast.LENGTH_SHORT).show();
			}else if(intent.getAction().equals("thread_fail")){
				IDialog.cancelDialog();
				Toast.makeText(UpdateHeaderIcon.this, R.string.neterr, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	


	@Override
	protected void onResume() {
		// Registered on every resume so broadcasts from a save started earlier are caught while
		// the screen is visible; onStop removes it.
		IntentFilter intfil=new IntentFilter();
	    intfil.addAction("thread_fail");
		intfil.addAction("updateicon");
		intfil.addAction("FAIL");
		registerReceiver(dialogReceiver, intfil);

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(dialogReceiver);
		super.onStop();
	}
	
	/**
	 * Back reopens EditInformationView with the current UserInfo instead of only finishing; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flage=false;
		switch (keyCode) {// 判断是否为返回按钮
		
		case KeyEvent.KEYCODE_BACK:// 监听到返回按钮后执行的函数.
			Intent intent=new Intent(UpdateHeaderIcon.this,EditInformationView.class);
        	Bundle be=new Bundle();
        	be.putSerializable("userinfo", userinfo);
        	intent.putExtras(be);
        	startActivity(intent);
        	UpdateHeaderIcon.this.finish();
			flage=true;
			break;
		default:
			flage=super.onKeyDown(keyCode, event);
			break;
		}

		return flage;
	}
}
