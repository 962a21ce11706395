/*
 * Shows four radio-style text rows that pick one stored setting, marking the chosen row with a
 * hover drawable on its right side. onCreate reads the system rows through DBHelper and uses the
 * active value of the first row to decide which row starts highlighted. Each row's click listener
 * moves the highlight and writes a new active value for that same row id. The stored values are
 * shifted by one from the view order: "1" is p2, "2" is p3, "3" is p4 and "4" is p1. Analytics
 * pause and resume are reported to MobclickAgent.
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

public class ImageSetView extends Activity {

	private TextView radio1;
	private TextView radio2;
	private TextView radio3;
	private TextView radio4;
	/**
	 * Opened in onCreate and kept for the click listeners, which use it to persist each new
	 * selection.
	 */
	private DBHelper db;
	/**
	 * Only element 0 is used: its active value picks the first highlight and its id is the row
	 * every listener updates. It is read once, so a click's new value is not reflected here until
	 * the screen is created again.
	 */
	private SystemInfo[] systemInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.imageset);
		// getInstance is called on the new helper before querySystemData; the code below indexes
		// element 0 with no length check, so the query must return at least one row.
		db = new DBHelper(this);
		db.getInstance();
		systemInfos = db.querySystemData();

		radio1 = (TextView) this.findViewById(R.id.p1);
		radio2 = (TextView) this.findViewById(R.id.p2);
		radio3 = (TextView) this.findViewById(R.id.p3);
		radio4 = (TextView) this.findViewById(R.id.p4);

		// Highlight the radio that matches the stored setting
		if (systemInfos[0].active.equals("1")) {
			// Value "1" puts the hover drawable on radio2 and the plain drawable on the other
			// three; the later branches repeat this shift. A value other than "1" to "4" matches
			// no branch and leaves the layout's drawables untouched.
			Drawable s = this.getResources().getDrawable(
					R.drawable.upload_radio_hover);
			// Only the right slot gets a drawable; the null arguments clear any left, top or
			// bottom drawable the layout set.
			radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = this.getResources().getDrawable(
					R.drawable.upload_radio);
			radio1
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio3
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio4
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
		} else if (systemInfos[0].active.equals("2")) {
			Drawable s = this.getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = this.getResources().getDrawable(
					R.drawable.upload_radio);
			radio1
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio2
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio4
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
		} else if (systemInfos[0].active.equals("3")) {
			Drawable s = this.getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = this.getResources().getDrawable(
					R.drawable.upload_radio);
			radio1
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio2
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio3
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
		} else if (systemInfos[0].active.equals("4")) {
			Drawable s = this.getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = this.getResources().getDrawable(
					R.drawable.upload_radio);
			radio2
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio3
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
			radio4
					.setCompoundDrawablesWithIntrinsicBounds(null, null, s1,
							null);
		}

		// Listeners are attached after the initial highlight, so the setup above writes nothing to
		// the database.
		radio1.setOnClickListener(radio1Listener);
		radio2.setOnClickListener(radio2Listener);
		radio3.setOnClickListener(radio3Listener);
		radio4.setOnClickListener(radio4Listener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call in onResume so the analytics session for
		// this screen is opened and closed.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key; every other key goes to the default
		// handling.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selecting p1 stores "4", the value onCreate maps back to radio1, so the same row is
	 * highlighted the next time the screen opens.
	 */
	private View.OnClickListener radio1Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = getResources().getDrawable(R.drawable.upload_radio);

			radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);

			// The drawables change before this write, so the screen shows the new choice whatever
			// the write does.
			db.updateSystemInfoActive(systemInfos[0].id, "4");
		}
	};

	/**
	 * Selecting p2 stores "1", matching the first branch in onCreate.
	 */
	private View.OnClickListener radio2Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = getResources().getDrawable(R.drawable.upload_radio);

			radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);

			db.updateSystemInfoActive(systemInfos[0].id, "1");
		}
	};

	/**
	 * Selecting p3 stores "2", matching the second branch in onCreate.
	 */
	private View.OnClickListener radio3Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = getResources().getDrawable(R.drawable.upload_radio);

			radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);

			db.updateSystemInfoActive(systemInfos[0].id, "2");
		}
	};

	/**
	 * Selecting p4 stores "3", matching the third branch in onCreate.
	 */
	private View.OnClickListener radio4Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(
					R.drawable.upload_radio_hover);
			radio4.setCompoundDrawablesWithIntrinsicBounds(null, null, s, null);
			Drawable s1 = getResources().getDrawable(R.drawable.upload_radio);
			radio2.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio1.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);
			radio3.setCompoundDrawablesWithIntrinsicBounds(null, null, s1, null);

			db.updateSystemInfoActive(systemInfos[0].id, "3");
		}
	};

}
