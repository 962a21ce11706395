/*
 * A settings screen that offers two GPS interval choices, "15" and "60", shown as a pair of
 * radio-style text rows. onCreate reads the saved value from the first system-info row and marks
 * the matching row; tapping a row swaps the two indicator drawables, writes the new value back to
 * that same row and mirrors it as an int in Configs.gpstype. The screen assumes querySystemData
 * returns at least one row, since index 0 is read without a check.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;

public class ModeSetView extends Activity{
	
	private TextView p1,p2;
	private DBHelper db;
	private SystemInfo[] systemInfos;
	
	/**
	 * The hover drawable marks the chosen row and the plain one clears the other, so exactly one
	 * row appears selected after each tap.
	 */
	private View.OnClickListener p1Listener = new View.OnClickListener(){
		public void onClick(View view) {
			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
			// The database keeps the value as a string while Configs.gpstype holds the same number
			// as an int; both are updated so later readers see the change.
			db.updateSystemInfoGPS(systemInfos[0].id, "15");
			Configs.gpstype = 15;
		}
	};
	
	private View.OnClickListener p2Listener = new View.OnClickListener(){
		public void onClick(View view) {
			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
			
			db.updateSystemInfoGPS(systemInfos[0].id, "60");
			Configs.gpstype = 60;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.modeset);
		db = new DBHelper(this);
		db.getInstance();
		systemInfos = db.querySystemData();
		p1 = (TextView) findViewById(R.id.p1);
		p2 = (TextView) findViewById(R.id.p2);
		// Any stored value other than "15", including "60" or an unexpected string, marks the
		// second row.
		if(systemInfos[0].gps_set.equals("15")){
			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
		}else{
			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
		}
		p1.setOnClickListener(p1Listener);
		p2.setOnClickListener(p2Listener);
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Paired with onResume so the analytics library can time each visit to this screen.
		MobclickAgent.onPause(this);
	}
    @Override
	protected void onStop() {
		super.onStop();
	}
    @Override
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Back closes the screen directly; there is nothing to save here because each tap is
		// written at once.
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
