/*
 * Shows and edits one upload on/off setting kept in the first SystemInfo row. onCreate reads the
 * rows once and marks the current choice by putting the highlighted radio drawable beside one of
 * two text options and the plain drawable beside the other. Each option's listener repeats that
 * swap and writes "0" or "1" back through DBHelper under the same row id, so the screen and the
 * database change together without a re-read.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.sql.DBHelper;

public class NetSetView extends Activity{
	
	/**
	 * Loaded once in onCreate; only index 0 is ever read, so the code needs at least one row.
	 */
	private SystemInfo[] systemInfos;
	private DBHelper db;
	private TextView uploadOffOption;
	private TextView uploadOnOption;
	private Button goback;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.netset);
		db = new DBHelper(this);
        db.getInstance();
        systemInfos = db.querySystemData();
        uploadOffOption = (TextView) findViewById(R.id.p1);
        uploadOnOption = (TextView) findViewById(R.id.p2);
        
        // Only the exact string "1" counts as on; any other value shows the off option selected.
        if(systemInfos[0].upload.equals("1")){
        	//开启
        	Drawable drawable = getResources().getDrawable(R.drawable.upload_radio_hover);
        	// Drawables go in the right-hand slot; the highlighted one marks the selected option.
        	uploadOnOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null); 
            
        	Drawable drawable2 = getResources().getDrawable(R.drawable.upload_radio);
        	uploadOffOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null); 
        }
        else{
        	//关闭
        	Drawable drawable = getResources().getDrawable(R.drawable.upload_radio_hover);
        	uploadOffOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        	
        	 Drawable drawable2 = getResources().getDrawable(R.drawable.upload_radio);
        	uploadOnOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);	
        }
        
        goback = (Button) findViewById(R.id.goback);
        
        goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // Attached only after both TextViews are found, because the listeners below use
        // uploadOffOption and uploadOnOption when clicked.
        uploadOffOption.setOnClickListener(uploadOffOptionListener);
        uploadOnOption.setOnClickListener(uploadOnOptionListener);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onStop() {
    	super.onStop();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
        boolean rs=false;
        switch(keyCode){
        // Back is consumed and closes the screen; every other key gets the default handling.
        case KeyEvent.KEYCODE_BACK:
                finish();
                rs = true;    
        }
        return rs?true:super.onKeyDown(keyCode, keyEvent);
	}
    
    /**
     * Built with the activity object, before onCreate runs, but it reads the views and db only at
     * click time, after onCreate has set them.
     */
    private  OnClickListener uploadOffOptionListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//关闭
        	Drawable drawable = getResources().getDrawable(R.drawable.upload_radio_hover);
        	uploadOffOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        	
        	 Drawable drawable2 = getResources().getDrawable(R.drawable.upload_radio);
        	uploadOnOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);	
        	// Writes off for the row loaded in onCreate; systemInfos keeps its old upload value,
        	// which nothing here reads again.
        	db.updateSystemInfoUpload(systemInfos[0].id, "0");
		}
	};
    private OnClickListener uploadOnOptionListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
        	Drawable drawable = getResources().getDrawable(R.drawable.upload_radio_hover);
        	uploadOnOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null); 
            
        	Drawable drawable2 = getResources().getDrawable(R.drawable.upload_radio);
        	uploadOffOption.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null); 
        	
        	// Same write as the off listener, with "1".
        	db.updateSystemInfoUpload(systemInfos[0].id, "1");
        }
	};
}
