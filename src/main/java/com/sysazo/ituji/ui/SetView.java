/*
 * Settings screen that reads the stored system settings through DBHelper and shows three of them
 * as text labels: the active value, the GPS mode and the upload choice. It also opens the image,
 * mode, network and social-account sub-screens. onCreate builds the views and fills the labels
 * once. onResume queries the database again and refills them, so a change saved in a sub-screen
 * shows up when the user comes back. MobclickAgent is told about each resume and pause.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.sql.DBHelper;

public class SetView extends Activity {
	
	private Button goback,s2,s3,s4,s5;
	private TextView mode,net,zl;
	private DBHelper db;
	/**
	 * Holds the result of the latest querySystemData call; only element 0 is ever read, so the
	 * query must return at least one row.
	 */
	private SystemInfo[] systemInfos;
	
	/**
	 * Bound to s5 and opens the social-account screen.
	 */
	private View.OnClickListener setListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent is = new Intent(SetView.this,SetsnsView.class);
			startActivity(is);
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		// One helper is created here and reused by onResume for every later query.
		db = new DBHelper(this);
		db.getInstance();
		
		s2 = (Button) findViewById(R.id.s2);
		s3 = (Button) findViewById(R.id.s3);
		s4 = (Button) findViewById(R.id.s4);
		s5 = (Button) findViewById(R.id.s5);
		zl = (TextView) findViewById(R.id.zl);
		mode = (TextView) findViewById(R.id.mode);
		net = (TextView) findViewById(R.id.net);
		
		goback =  (Button) findViewById(R.id.goback);
		
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetView.this.finish();
			}
		});
		
		systemInfos = db.querySystemData();
		// Maps active "1" to "4" onto strings set1 to set4. For example, "3" shows set3. Any other
		// value leaves zl with its current text.
		if (systemInfos[0].active.equals("1")) {
			zl.setText(getResources().getString(R.string.set1)); 
		}else if (systemInfos[0].active.equals("2")) {
			zl.setText(getResources().getString(R.string.set2)); 
		}else if (systemInfos[0].active.equals("3")) {
			zl.setText(getResources().getString(R.string.set3)); 
		}else if (systemInfos[0].active.equals("4")) {
			zl.setText(getResources().getString(R.string.set4)); 
		}
		// Only the exact string "15" selects mode1; any other value, such as "30", shows mode2.
		if (systemInfos[0].gps_set.equals("15")) {
			mode.setText(getResources().getString(R.string.mode1));
			
		}else{
			mode.setText(getResources().getString(R.string.mode2));
		}
		// "0" shows net1; every other upload value shows net2.
		if (systemInfos[0].upload.equals("0")) {
			net.setText(getResources().getString(R.string.net1));
		}else{
			net.setText(getResources().getString(R.string.net2));
		}
		
		s2.setOnClickListener(imagelistener);
		s3.setOnClickListener(modelistener);
		s4.setOnClickListener(netlistener);
		s5.setOnClickListener(setListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Re-reads the settings because ModeSetView, NetSetView and the other sub-screens are
		// started on top of this one. Since onResume also runs right after onCreate, the labels
		// are filled twice on first display.
		systemInfos = db.querySystemData();
		if (systemInfos[0].active.equals("1")) {
			zl.setText(getResources().getString(R.string.set1)); 
		}else if (systemInfos[0].active.equals("2")) {
			zl.setText(getResources().getString(R.string.set2)); 
		}else if (systemInfos[0].active.equals("3")) {
			zl.setText(getResources().getString(R.string.set3)); 
		}else if (systemInfos[0].active.equals("4")) {
			zl.setText(getResources().getString(R.string.set4)); 
		}
		if (systemInfos[0].gps_set.equals("15")) {
			mode.setText(getResources().getString(R.string.mode1));
		}else{
			mode.setText(getResources().getString(R.string.mode2));
		}
		if (systemInfos[0].upload.equals("0")) {
			net.setText(getResources().getString(R.string.net1));
		}else{
			net.setText(getResources().getString(R.string.net2));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so each visible period is reported as a start and an
		// end.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true, so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish(); 
				return true; 
		} else { 
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Listeners are public fields and attached to s2, s3 and s4 in onCreate; each starts its
	 * screen without waiting for a result.
	 */
	public View.OnClickListener imagelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent setIntent1 = new Intent(SetView.this,ImageSetView.class);
			startActivity(setIntent1);
			
		}
	};

	public View.OnClickListener modelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent setIntent2 = new Intent(SetView.this,ModeSetView.class);
			startActivity(setIntent2);
			
		}
	};

	public View.OnClickListener netlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent setIntent3 = new Intent(SetView.this,NetSetView.class);
			startActivity(setIntent3);
			
		}
	};

	
}
