/*
 * Lets the user pick a trip's cover from the pictures of its stored moments. onCreate loads every
 * moment for the tripid extra through DBHelper and keeps those with a usable pic in usemoments. It
 * shows them in a grid, or shows the noimg placeholder when none remain. Tapping a cell writes
 * that moment's pic to Configs.tripicon and finishes, so the choice travels through that shared
 * field rather than through a result intent.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;

import java.util.Vector;

public class ChooseCoverView extends Activity {
	private String tripid;
	private Moment[] moments;
	private GridView tripimglist;
	private ImageView noimg;

	private DBHelper db;

	/**
	 * Filtered moments that back both the adapter and the click listener, so a grid position
	 * indexes it directly. Stays null when there are no extras or the query returns null.
	 */
	private Vector<Moment> usemoments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choosecover);

		db = new DBHelper(this);
		db.getInstance();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tripid = extras.getString("tripid");
			moments = db.queryAllMomentPicData(tripid);
			if (moments != null) {
				int l = moments.length;
				usemoments = new Vector<Moment>();
				for (int i = 0; i < l; i++) {
					// A pic must be at least two characters long to count, so an empty or
					// one-character value is dropped.
					if (moments[i].pic.length() > 1) {
						usemoments.add(moments[i]);
					}
				}
			}
		}

		tripimglist = (GridView) this.findViewById(R.id.trip_imgslist);
		noimg = (ImageView) this.findViewById(R.id.noimg);

		// The adapter and listener are attached only when the list has items, so getCount never
		// runs against a null usemoments.
		if (usemoments != null && usemoments.size() > 0) {
			noimg.setVisibility(View.GONE);
			tripimglist.setVisibility(View.VISIBLE);
			tripimglist.setAdapter(adapter);
			tripimglist.setOnItemClickListener(imgsetListener);
		} else {
			noimg.setVisibility(View.VISIBLE);
			tripimglist.setVisibility(View.GONE);
		}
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

	private AdapterView.OnItemClickListener imgsetListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Moment moment = usemoments.get(position);
			Configs.tripicon=moment.pic;
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 重载返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without touching Configs.tripicon, so the earlier cover value
		// stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return usemoments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Moment; getView reads usemoments
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Moment moment = usemoments.get(position);
			final View v;
			// A recycled cell is reused as it is, so a new view is inflated only when none is
			// offered.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.imageitem, null);
			} else {
				v = convertView;
			}

			ImageView image = (ImageView) v.findViewById(R.id.timg);

			if (moment.pic != null && !moment.pic.equals("")
					&& moment.pic.length() > 1) {
				String img = moment.pic;
				// A bitmap missing from the shared cache is loaded into it first. If getBitmap
				// still returns null, the cell's ImageView is left as it was.
				if (!BitmapManager.getInstance().isAvailable(img)) {
					BitmapManager.getInstance().putBitmap(img, 8);
				}
				Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
				if (bitmaps != null) {
					image.setImageBitmap(bitmaps);
				}
			}
			return v;
		}

	};
}
