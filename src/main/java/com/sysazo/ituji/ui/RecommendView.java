/*
 * Shows the recommended users passed in through the "recommandinfo" intent extra and lets the user
 * follow any one of them, follow all of them at once, or skip. setData turns the list into one map
 * per row in data, which the adapter renders and which onFinish updates once a single follow
 * succeeds, using the row index saved in check. Every network call returns through onFinish, which
 * picks its branch from the request type string. Skip and a successful follow-all either just
 * finish, when Configs.from is 0, or fetch the current user's info and then open CenterView.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Found;
import com.sysazo.ituji.domain.Recommand;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐用户
 */
public class RecommendView extends Activity implements HttpCallback {

	/**
	 * Filled from the intent extras in onCreate; recommands is its list and stays null when the
	 * extra is absent.
	 */
	private RecommandInfo recommandinfo;
	private List<Recommand> recommands;
	/**
	 * Collects each headicon value in the same order as the rows in data.
	 */
	private List<String> userpictures;
	/**
	 * One map per recommended user, keyed uid, location, level, username, headIcon and attention;
	 * the adapter reads from it, and onFinish sets attention to true after a successful single
	 * follow.
	 */
	private List<Map<String, Object>> data;

	private Button skip, foucse;
	private ListView listView = null;

	/**
	 * Index of the row whose single-follow request was last sent; it stays -1 until a row is
	 * tapped, and onFinish updates a row only when it is 0 or more.
	 */
	private int check = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommendlist);

		listView = (ListView) findViewById(R.id.tlist);
		skip = (Button) findViewById(R.id.up);
		foucse = (Button) findViewById(R.id.all);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getSerializable("recommandinfo") != null) {
			recommandinfo = (RecommandInfo) extras.getSerializable("recommandinfo");
			recommands = recommandinfo.recommands;
		}

		// Called even when recommands is null, so data is always non-null before the adapter is
		// attached and getCount can call data.size().
		setData(recommands);

		skip.setOnClickListener(skipListener);
		foucse.setOnClickListener(foucseListener);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds data from the list; on a null or empty list it opens the no-data dialog and leaves
	 * data empty, so the list shows no rows.
	 */
	private void setData(List<Recommand> recommands) {

		Recommand recommand = new Recommand();

		userpictures = new ArrayList<String>();
		data = new ArrayList<Map<String, Object>>();

		if (recommands != null && recommands.size() > 0) {
			for (int i = 0; i < recommands.size(); i++) {
				recommand = recommands.get(i);
				Map<String, Object> item = new HashMap<String, Object>();

				item.put("uid", recommand.uid);
				item.put("location", recommand.location);
				item.put("level", recommand.level);
				item.put("username", recommand.username);
				item.put("headIcon", recommand.headicon);
				// Every row starts as not followed; only onFinish turns this to true.
				item.put("attention", false);
				userpictures.add(recommand.headicon);
				data.add(item);
			}
		} else {
			IDialog.showNoDataDialog(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the back key keeps the user on this screen until they leave through skip or
		// follow-all.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener skipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			skip.setBackgroundResource(R.drawable.top_btn_1);
			foucse.setBackgroundResource(R.drawable.start);

			// When from is 0 the screen just closes; otherwise the GETPERSONINFO reply in onFinish
			// opens CenterView.
			if (Configs.from == 0) {
				finish();
			} else {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID", Configs.sysuser.uid + "");
				paramsMap.put("Tag", "0");
				HttpFactory.request(Type.GETPERSONINFO, paramsMap, RecommendView.this);
				IDialog.showDialog(RecommendView.this, getResources().getString(R.string.loading));
			}
		}
	};

	private View.OnClickListener foucseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			skip.setBackgroundResource(R.drawable.top_btn_1_hover);
			foucse.setBackgroundResource(R.drawable.start_hover);

			// Follow-all uses the full recommands list, not the rows in data, so rows already
			// followed are sent again.
			if (recommands == null) {
				return;
			}

			// Joins the uids with commas, e.g. uids 3, 7 and 9 become "3,7,9".
			String uidstr = null;
			for (int i = 0; i < recommands.size(); i++) {
				Recommand recommand = recommands.get(i);
				if (uidstr == null) {
					uidstr = recommand.uid;
				} else {
					uidstr += ("," + recommand.uid);
				}
			}

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UIDList", uidstr);
			paramsMap.put("Tag", "0");
			paramsMap.put("UID", Configs.sysuser.uid + "");
			HttpFactory.request(Type.BATCHFOCUS, paramsMap, RecommendView.this);
			IDialog.showDialog(RecommendView.this, getResources().getString(R.string.gzyh));
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; callers must read data
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused, so every field below must be set again here, or
			// values from an earlier row would show.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.recommenditem, null);
			}

			TextView username = (TextView) v.findViewById(R.id.username);
			TextView location = (TextView) v.findViewById(R.id.location);
			ImageView userimg = (ImageView) v.findViewById(R.id.userimg);
			TextView attention = (TextView) v.findViewById(R.id.attention);

			username.setText(data.get(position).get("username").toString());
			location.setText(data.get(position).get("location").toString());
			// Puts the placeholder image in place first, so a recycled view never shows the
			// previous row's picture while the loader starts.
			userimg.setImageResource(R.drawable.user_small);
			AsyncImageLoader userimgLoader;

			String path = data.get(position).get("headIcon").toString();
			// The local cache name depends on the path: with a dot it is uid + ".jpg", so uid 42
			// gives "42.jpg"; without one it is the last path segment, so "a/b/c123" gives "c123".
			if (path.indexOf(".") > -1) {
				userimgLoader = new AsyncImageLoader(RecommendView.this, userimg, path, 1, data.get(position).get("uid") + ".jpg");
				userimgLoader.start();
			} else {
				userimgLoader = new AsyncImageLoader(RecommendView.this, userimg, path, 1, path.substring(path.lastIndexOf("/") + 1, path.length()));
				userimgLoader.start();
			}

			String btnText;
			// A final copy of the position for the click listener below.
			final int pos = position;
			if ((Boolean) data.get(position).get("attention")) {
				btnText = getResources().getString(R.string.state1);
			} else {
				btnText = getResources().getString(R.string.state2);
			}
			attention.setBackgroundResource((Boolean) data.get(position).get("attention") ? R.drawable.button_4 : R.drawable.button_3);
			attention.setText(btnText);
			attention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows already followed ignore taps; otherwise check records this row so the
					// YESORNO reply knows which map to update.
					if (!(Boolean) data.get(pos).get("attention")) {
						check = pos;

						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID", Configs.sysuser.uid + "");
						paramsMap.put("FollowUID", data.get(pos).get("uid") + "");
						paramsMap.put("Type", "1");
						HttpFactory.request(Type.YESORNO, paramsMap, RecommendView.this);
						IDialog.showDialog(RecommendView.this, getResources().getString(R.string.gzyh));
					}
				}
			});

			return v;
		}

	};

	@Override
	public void onFinish(boolean result, String json, String type) {
		if (result) {
			// The type string must match a Type constant name, or valueOf throws.
			Type reqType = Type.valueOf(type);
			Gson gson = new Gson();
			switch (reqType) {
				case YESORNO:
					IDialog.cancelDialog();
					Found found = gson.fromJson(json, Found.class);
					// ret 1 marks the saved row as followed and redraws the list; ret 2 and any
					// other value each show their own toast and leave the row unchanged.
					if (found.ret == 1) {
						if (check >= 0) {
							data.get(check).put("attention", true);
							adapter.notifyDataSetChanged();
						}
					} else if (found.ret == 2) {
						Toast.makeText(RecommendView.this, R.string.gz1, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RecommendView.this, R.string.gz2, Toast.LENGTH_SHORT).show();
					}
					break;
				case BATCHFOCUS:
					IDialog.cancelDialog();
					Found result2 = gson.fromJson(json, Found.class);
					if (result2.ret == 1) {
						if (Configs.from == 0) {
							finish();
						} else {
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("UID", Configs.sysuser.uid + "");
							paramsMap.put("Tag", "0");
							// Unlike the skip path, no loading dialog is shown again here, because
							// the one shown for follow-all was cancelled above.
							HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
						}
					} else {
						Toast.makeText(RecommendView.this, R.string.batchgzfail, Toast.LENGTH_SHORT).show();
					}
					break;
				case GETPERSONINFO:
					IDialog.cancelDialog();
					UserInfo user = gson.fromJson(json, UserInfo.class);
					// Replaces the global user with the fresh reply and sets currentlayout to 3
					// before CenterView starts; finish removes this screen from the back stack.
					Configs.sysuser = user;
					Configs.currentlayout = 3;
					Intent intent = new Intent(RecommendView.this, CenterView.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		} else {
			// Any failed request, whatever its type, only closes the dialog and shows the
			// network-error toast, so check and data stay as they were.
			IDialog.cancelDialog();
			Toast.makeText(RecommendView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
}
