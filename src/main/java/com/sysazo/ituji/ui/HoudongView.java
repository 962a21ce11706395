/*
 * Shows the activities stored through DBHelper as a list, or an image when the query returns
 * nothing. Tapping a row passes DBHelper.updateActivity the row's id with the value 1, then starts
 * HuodongDetailView with the tapped HouDong as a serializable extra under the key "houdong".
 * onResume queries again and installs a fresh adapter, so the list and the array the click
 * listener indexes into follow the database each time the screen returns.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.sql.DBHelper;

public class HoudongView extends Activity {
	
	private HouDong[] houdongs = null;
	private HouDong houdong = null;
	private DBHelper db;
	private ListView listView;
	private ImageView imageview;
	private android.widget.AdapterView.OnItemClickListener listListener = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the array bound by the latest onResume, the same array given to the
			// adapter, so the tapped row and the record match.
			houdong=houdongs[position];
			db.updateActivity(houdong.id, 1);
			Intent intent = new Intent();
			intent.setClass(HoudongView.this, HuodongDetailView.class);
			Bundle bundles = new Bundle();
			bundles.putSerializable("houdong",houdong);
			intent.putExtras(bundles);
			startActivity(intent);
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.houdonglist);
		db=new DBHelper(this);
		db.getInstance();
		houdongs=db.queryActivity();
		listView=(ListView) findViewById(R.id.listview);
		imageview=(ImageView) findViewById(R.id.nohuodong);
		if(houdongs!=null&&houdongs.length>0)
		{
			listView.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.GONE);
			listView.setAdapter(new HuoDongAdapter(HoudongView.this, houdongs));
		    listView.setOnItemClickListener(listListener);
		}
		else
		{
			listView.setVisibility(View.GONE);
			imageview.setVisibility(View.VISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
		 // Android calls onResume right after onCreate too, so the list is always rebuilt here on
		 // top of the adapter set in onCreate.
		 houdongs=db.queryActivity();
		 listView=(ListView) findViewById(R.id.listview);
		 listView.setAdapter(new HuoDongAdapter(HoudongView.this, houdongs));
		 listView.setOnItemClickListener(listListener);
	}
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
	protected void onStop() {
		super.onStop();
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
