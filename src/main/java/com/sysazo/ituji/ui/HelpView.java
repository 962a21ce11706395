/*
 * Lists six help topics as buttons and opens HelpDetailView for the one tapped. Each button's
 * listener writes a topic number into the static Configs.help before starting the detail activity,
 * and HelpDetailView reads that field in its onCreate to choose what to show, so the write has to
 * come before startActivity. No data travels in the intent itself. The back button and back key
 * finish the activity, and resume and pause are reported to MobclickAgent.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.tools.Configs;

public class HelpView extends Activity{
	private Button s1,s2,s4,s6,s7,s8;
	private Button goback;
	private android.view.View.OnClickListener s1Listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=1;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
		}
	};
	private android.view.View.OnClickListener s2Listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=2;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
		}
	};
	/**
	 * The numbering does not follow the button names: s4 sets topic 3, s6 topic 4, s7 topic 5 and
	 * s8 topic 6, matching the order of the entries in HelpDetailView.setData.
	 */
	private android.view.View.OnClickListener s4Listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=3;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
		}
	};
	private android.view.View.OnClickListener s6Listener =new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=4;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
		}
	};
	private android.view.View.OnClickListener s7Listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=5;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
		}
	};
	private android.view.View.OnClickListener s8Listener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Configs.help=6;
			Intent intent = new Intent();
			intent.setClass(HelpView.this,HelpDetailView.class);
			startActivity(intent);
			
		}
	};
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		 s1= (Button) findViewById(R.id.s1);	
		 s2= (Button) findViewById(R.id.s2);
		 s4= (Button) findViewById(R.id.s4);
		 s6= (Button) findViewById(R.id.s6);
		 s7= (Button) findViewById(R.id.s7);
		 s8= (Button) findViewById(R.id.s8);
		 goback= (Button) findViewById(R.id.goback);
		 goback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		 // These bindings tie each topic number to its button; moving a listener to another button
		 // changes which topic that button opens.
		 s1.setOnClickListener(s1Listener);
		 s2.setOnClickListener(s2Listener);
		 s4.setOnClickListener(s4Listener);
		 s6.setOnClickListener(s6Listener);
		 s7.setOnClickListener(s7Listener);
		 s8.setOnClickListener(s8Listener);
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
	 * Consumes the back key after finishing, so the default handling does not run; every other key
	 * goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
		    return super.onKeyDown(keyCode, event);
	}
}
