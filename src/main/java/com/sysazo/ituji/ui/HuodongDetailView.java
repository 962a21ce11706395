/*
 * Shows one HouDong record handed over by HoudongView in the "houdong" extra: its name, its
 * content or a placeholder string when the content is empty, and a time text that TimeUtil builds
 * from the current time and the record's start time. The see_detail link starts HuodongWebView
 * with the record's url under the key "url".
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.tools.TimeUtil;

public class HuodongDetailView extends Activity{

	private TextView title,content,see_detail,timeview;
	private HouDong huodong;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gonggao);
		 title= (TextView) findViewById(R.id.infor_title);	
		 content= (TextView) findViewById(R.id.infor_content);
		 see_detail=(TextView) findViewById(R.id.see_detail);
		 timeview=(TextView) findViewById(R.id.time);
		 Bundle extras=this.getIntent().getExtras();
		 // Without this extra the text views keep whatever the layout gives them.
		 if(extras!=null&&extras.getSerializable("houdong")!=null)
		 {
			 huodong=(HouDong) extras.getSerializable("houdong");
			 
			 title.setText(huodong.name);
			 if(huodong.content.equals(""))
			 {
				 content.setText(getResources().getString(R.string.nohoudong));
				 content.setGravity(Gravity.CENTER);
			 }
			 else
				 content.setText(huodong.content);
			 String time=TimeUtil.getTimetosecond(this, TimeUtil.gettime(), huodong.starttime);
			 timeview.setText(time);
		 }
		 see_detail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HuodongDetailView.this,HuodongWebView.class);
				Bundle bundles = new Bundle();
				bundles.putString("url",huodong.url);
				intent.putExtras(bundles);
				startActivity(intent);
			}
		});
	}

	
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Finishes on the back key and returns false for every key, so the event is reported as not
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}
	
}
