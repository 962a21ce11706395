/*
 * Shows the final edit screen for a trip that is read from the database by the "tripid" extra:
 * title, description, cover and one of five themes. It then either saves or deletes the trip. The
 * cover comes from the static Configs.tripicon, which is drawn in onCreate and again in onResume,
 * so a value set while another screen was in front appears on return. Tapping a theme only changes
 * selectedType and redraws the grid; nothing is written until save, which updates the row by its
 * key and moves on to UploadSetView. Delete removes the trip's track table, moments and row, then
 * returns to HomeView. Back is swallowed, so only save and delete finish this screen.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

public class SaveView extends Activity { // 保存游记类
	private GridView typeList;
	private Button delete; // 删除游记按钮
	private Button save; // 保存游记按钮
	private ImageView cover_view; // 封面
	private EditText title; // 标题
	private EditText des; // 游记描述
	/**
	 * Result of queryOneTripData; only element 0 is read, and the field stays null when the
	 * activity starts without extras.
	 */
	private Trip[] trip; // 从数据库查询到的游记信息
	private String tripid; // 从上个activity获取的游记id
	private Moment[] moments; // 从数据库查询到的游记下的时刻信息
	/**
	 * Primary key passed to updateOneTripCoverData on save; it stays 0 when no trip row was found.
	 */
	private int id = 0; // 游记主键
	private ImageView changecover; // 封面控制
	private RelativeLayout noclick; // 背景控件
	/**
	 * Index into catalogs and catastr, from 0 to 4, saved as its decimal string in Trip.catalog.
	 */
	private int selectedType = 0; // 游记类别
	private final int[] catalogs = { R.drawable.tags_1, R.drawable.tags_2,
			R.drawable.tags_3, R.drawable.tags_4, R.drawable.tags_5 }; // 主题图标
	private final int[] catastr = { R.string.triptype1, R.string.triptype2,
			R.string.triptype3, R.string.triptype4, R.string.triptype5 }; // 主题名称
	private DBHelper db;
	/**
	 * Cover icons are indexed by the one-character name that a non-photo Configs.tripicon carries,
	 * so that name must be a digit from 0 to 9.
	 */
	private final int[] mood = { R.drawable.feeling_0_big,
			R.drawable.feeling_1_big, R.drawable.feeling_2_big,
			R.drawable.feeling_3_big, R.drawable.feeling_4_big,
			R.drawable.feeling_5_big, R.drawable.feeling_6_big,
			R.drawable.feeling_7_big, R.drawable.feeling_8_big,
			R.drawable.feeling_9_big };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save);

		/*
		 * 从数据库读取游记信息，从配置读取默认主题 typevalue
		 */
		db = new DBHelper(this);
		db.getInstance();
		// A new trip starts from the first layout, as ModeView marks it, unless one is picked for it.
		Configs.mode = 0;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			tripid = extras.getString("tripid");
			// Both queries use the same tripid; the length of moments later decides whether a
			// cover can be chosen.
			trip = db.queryOneTripData(tripid);
			moments = db.queryAllMomentPicData(tripid);
			if (trip != null && trip.length > 0) {
				id = trip[0].id;
			}

		}
		// The preference file "data" supplies the default theme used when the stored trip has no
		// catalog; it is 0 if never set.
		SharedPreferences settings = getSharedPreferences("data", 0);
		int typevalue = settings.getInt("typevalue", 0);

		// 控制控件
		typeList = (GridView) findViewById(R.id.imglist);
		save = (Button) findViewById(R.id.save);
		delete = (Button) findViewById(R.id.delete);
		cover_view = (ImageView) findViewById(R.id.tripcover);
		title = (EditText) findViewById(R.id.triptitle);
		des = (EditText) findViewById(R.id.tripdes);
		changecover = (ImageView) findViewById(R.id.changcover);
		noclick = (RelativeLayout) findViewById(R.id.noclick);

		if (trip != null) {
			if (trip[0].s_DefaultImage != null
					&& !trip[0].s_DefaultImage.equals("")) {
				// A stored cover replaces the shared Configs.tripicon; an empty one leaves
				// whatever an earlier screen put there.
				Configs.tripicon = trip[0].s_DefaultImage;
			}
			title.setText(trip[0].title);
			if (trip[0].catalog == null || trip[0].catalog.equals("")) {
				selectedType = typevalue;
			} else {
				// The catalog is stored as text, so "3" selects the fourth theme.
				selectedType = Integer.parseInt(trip[0].catalog);
			}

		}

		if (Configs.tripicon != null) {
			// Takes the text after the last slash; with no slash, lastIndexOf gives -1 and the
			// whole string is kept. For example "a/b/pic.jpg" gives "pic.jpg", while "a/2" gives
			// "2".
			String tpath = Configs.tripicon.substring(Configs.tripicon
					.lastIndexOf("/") + 1, Configs.tripicon.length());
			// Names longer than one character are treated as image files loaded through
			// BitmapManager; a one-character name is a mood index.
			if (tpath.length() > 1) {
				cover_view.setScaleType(ScaleType.CENTER_CROP);
				String img = Configs.tripicon;
				if (!BitmapManager.getInstance().isAvailable(img)) {
					// Loads the image into the shared cache only when it is not already present.
					BitmapManager.getInstance().putBitmap(img, 2);
				}
				Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
				if (bitmaps != null) {
					cover_view.setImageBitmap(bitmaps);
					changecover.setVisibility(View.VISIBLE);
					cover_view.setPadding(5, 5, 5, 5);
				} else {
					// With no bitmap, the cover stays as laid out and the change-cover button is
					// hidden.
					changecover.setVisibility(View.GONE);
				}
			} else {
				// For example "7" shows mood[7], centered and uncropped.
				int moodIndex = Integer.parseInt(tpath);
				cover_view.setScaleType(ScaleType.CENTER);
				cover_view.setImageResource(mood[moodIndex]);
				cover_view.setPadding(0, 5, 0, 5);
				changecover.setVisibility(View.VISIBLE);
			}
		}

		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(typeListener);
		cover_view.setOnClickListener(coverListener);
		changecover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ModeView receives the same tripid as this screen.
				startActivity(new Intent(SaveView.this, ModeView.class).putExtra("tripid", tripid));
			}
		});
		save.setOnClickListener(saveListener);
		delete.setOnClickListener(deleteListener);
		noclick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noclick.setFocusable(true);
				noclick.setClickable(true);
			}
		});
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
		// Same rendering as in onCreate, repeated so that a Configs.tripicon set while another
		// screen was in front is shown on return.
		if (Configs.tripicon != null) {
			String tpath = Configs.tripicon.substring(Configs.tripicon
					.lastIndexOf("/") + 1, Configs.tripicon.length());
			if (tpath.length() > 1) {
				cover_view.setScaleType(ScaleType.CENTER_CROP);
				String img = Configs.tripicon;
				if (!BitmapManager.getInstance().isAvailable(img)) {
					BitmapManager.getInstance().putBitmap(img, 2);
				}
				Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
				if (bitmaps != null) {
					cover_view.setImageBitmap(bitmaps);
					changecover.setVisibility(View.VISIBLE);
					cover_view.setPadding(5, 5, 5, 5);
				} else {
					changecover.setVisibility(View.GONE);
				}
			} else {
				int moodIndex = Integer.parseInt(tpath);
				cover_view.setScaleType(ScaleType.CENTER);
				cover_view.setImageResource(mood[moodIndex]);
				cover_view.setPadding(0, 5, 0, 5);
				changecover.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			save.setFocusable(true);
			save.setClickable(true);
			AlertDialog.Builder showdelete = new AlertDialog.Builder(
					SaveView.this);
			showdelete.setTitle(R.string.tishi);
			showdelete.setMessage(R.string.donotsave);
			showdelete.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Any exception from the check or from the three deletes is
								// ignored, so the user still leaves for HomeView.
								if (trip[0] != null && trip[0].tripid != null) {
									// The track table is named "T" plus the trip id, so trip "42"
									// drops "T42"; this happens before the moment rows and the
									// trip row are removed.
									db.dropTripLocus("T" + trip[0].tripid);
									db.deleteOneTripMomentData(trip[0].tripid);
									db.deleteOneTripfortripid(trip[0].tripid);
								}
							} catch (Exception e) {
							}

							// Clears the shared cover so the next trip does not inherit it.
							Configs.tripicon = null;
							Intent intent = new Intent(SaveView.this,
									HomeView.class);
							// CLEAR_TOP removes the screens above an existing HomeView in the
							// stack, so back does not lead to the deleted trip.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							SaveView.this.finish();
						}
					});

			showdelete.setNegativeButton(R.string.cancel, null);
			showdelete.show();
		}
	};
	private OnClickListener saveListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			save.setFocusable(true);
			save.setClickable(true);
			// A title is required; an empty one only shows a toast and keeps the screen open.
			if (title.getText().toString() != null
					&& !title.getText().toString().equals("")) {
				Trip temptrip = new Trip();
				if (Configs.tripicon != null) {
					temptrip.s_DefaultImage = Configs.tripicon;
				}
				temptrip.title = title.getText().toString();
				// For example, theme index 2 is stored as "2".
				temptrip.catalog = selectedType + "";
				temptrip.modifytime = TimeUtil.gettime();
				temptrip.describe = des.getText().toString();
				// Configs.mode is reset to 0 in onCreate, so unless another screen changes it the
				// trip is stored with mode 1.
				temptrip.mode = Configs.mode + 1;
				db.updateOneTripCoverData(id, temptrip);

				// Cleared after the copy into temptrip so the next trip starts without a cover.
				Configs.tripicon = null;

				Intent intent = new Intent(SaveView.this, UploadSetView.class);
				Bundle bb = new Bundle();
				// UploadSetView gets the same tripid along with the flag "1".
				bb.putString("tripid", tripid);
				bb.putString("flag", "1");
				intent.putExtras(bb);
				startActivity(intent);
				SaveView.this.finish();
			} else {
				Toast.makeText(SaveView.this, R.string.inputtitle,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OnClickListener coverListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Choosing a cover needs at least two moments; with fewer, the nomore toast is shown.
			// ChooseCoverView is given the shared Configs.temptripid.
			if (moments != null && moments.length > 1) {
				Intent intent = new Intent(SaveView.this,
						ChooseCoverView.class);
				Bundle bb = new Bundle();
				bb.putString("tripid", Configs.temptripid);
				intent.putExtras(bb);
				startActivity(intent);
			} else {
				Toast.makeText(SaveView.this, R.string.nomore,
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		public int getCount() {
			// Five themes, one per entry of catastr; catalogs must have the same length because
			// getView indexes both by position.
			return catastr.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and inflates typeitem only when none is given.
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.typeitem, null);
			}
			ImageView image = (ImageView) v.findViewById(R.id.markimg);
			ImageView vip_view = (ImageView) v.findViewById(R.id.vip_view);
			// Only the selected theme shows the marker.
			if (selectedType == position) {
				vip_view.setVisibility(View.VISIBLE);
			} else {
				vip_view.setVisibility(View.GONE);
			}
			TextView text = (TextView) v.findViewById(R.id.markname);
			image.setImageResource(catalogs[position]);
			text.setText(getResources().getString(catastr[position]));
			text.setTextSize(12);
			text.setTextColor(Color.parseColor("#746F67"));
			return v;
		}
	};
	private OnItemClickListener typeListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting the adapter again rebuilds every cell, which moves the marker to the new
			// selection; the choice reaches the database only on save.
			selectedType = position;
			typeList.setAdapter(adapter);
		}
	};

	// 覆盖返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
