package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;

/**
 * 关于界面, opened from MoreView. Shows the installed version name; back and goback close it.
 */
public class AboutView extends Activity{
	private Button goback;
	private TextView version;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_view);
		version = (TextView) findViewById(R.id.version);
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText("V" + name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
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
