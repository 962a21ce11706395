/*
 * Shows the local trips queued for upload, with a progress bar and a state-dependent action button
 * per row, and drives their uploads. A Timer polls the database every second while
 * Configs.listthread is 0, counting each trip's moments into Trip.type, then posts message 1 so
 * the Handler rebinds the list on the UI thread. Binding a row starts or controls uploads from the
 * trip's upstate: waiting rows start an ImageUpload, running rows can pause, failed rows re-check
 * the trip on the server through checkexist and onFinish, and paused rows resume. Each state
 * change writes the new upstate to the database and resets Configs.listthread to 0 so the next
 * tick reloads it.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.ImageUpload;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowThreadView extends Activity implements HttpCallback {
	/**
	 * Loaded once in onCreate; every upload started here reads systemInfos[0].active, so at least
	 * one row is required.
	 */
	private SystemInfo[] systemInfos;

	private ListView listView;

	/**
	 * Written by the timer thread and read by the adapter on the UI thread; the handler turns null
	 * into an empty array before binding.
	 */
	private Trip[] trips = null;

	/**
	 * Scratch holder for one trip's moment query inside the timer tick.
	 */
	private Moment[] moment = null;

	private Timer timer = new Timer();

	private Button hide;

	/**
	 * The same three-element array is handed to every ImageUpload started from this screen.
	 */
	private int check[] = new int[3];

	private DBHelper db;

	public int exist = 0; //0缺省  1 存在  2不存在

	/**
	 * Copied from the "from" intent extra: "1" makes the hide button return to HomeView, and "2"
	 * lets Back close the screen.
	 */
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploading);
		db = new DBHelper(this);
		db.getInstance();
		Bundle localBundle = getIntent().getExtras();
		if (localBundle != null) {
			from = localBundle.getString("from");
		}
		systemInfos = db.querySystemData();
		listView = (ListView) findViewById(R.id.listview);
		hide = (Button) findViewById(R.id.hide);
		hide.setOnClickListener(hideListener);
		// First tick runs at once, then every 1000 ms; the loading dialog shown next stays up
		// until the handler's first message 1.
		timer.schedule(triptimerTask, 0, 1000);
		IDialog
				.showDialog(ShowThreadView.this, getResources().getString(R.string.loadup));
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
	protected void onDestroy() {
		// Stops further polls and handler posts after the screen goes; calling cancel again after
		// the hide button already did is harmless for a Timer.
		timer.cancel();
		super.onDestroy();
	}

	private TimerTask triptimerTask = new TimerTask() {
		@Override
		public void run() {
			// Any other value makes the tick do nothing, so the list only refreshes after a row
			// handler sets it back to 0.
			if (Configs.listthread == 0) {
				trips = db.queryListTrip();
				if (trips != null) {
					for (int i = 0; i < trips.length; i++) {
						moment = db.queryAllMomentforupload(
								trips[i].tripid, 1);
						if (moment != null) {
							// Trip.type is reused as the count of moments the query returns with
							// flag 1, which getView turns into the progress value.
							trips[i].type = moment.length;
						} else {
							trips[i].type = 0;
						}
					}
					// Message 1 is posted whether or not trips were found, so the dialog is
					// dismissed even when nothing is queued.
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	private OnClickListener hideListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			timer.cancel();
			// From "1", HomeView is started with NEW_TASK and CLEAR_TOP so the stack is cut back
			// to it; otherwise the screen only finishes.
			if(from.equals("1")){
				Intent it = new Intent(ShowThreadView.this,HomeView.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}else{
				finish();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (IDialog.isDialogShow()) {
					IDialog.cancelDialog();
				}
				if (trips == null)
					trips = new Trip[0];
				// Setting the adapter on every message rebinds all visible rows, so getView reruns
				// and re-applies each row's upstate logic.
				listView.setAdapter(adapter);
			}
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return trips != null ? trips.length : 0;
		}

		@Override
		public Trip getItem(int position) {
			return trips[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Stored as the row view's tag so recycled rows skip the findViewById lookups.
		class ViewHolder {
			public RelativeLayout itemview;
			public TextView tripname;
			public TextView ptext;
			public Button upset;
			public ProgressBar pbview;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Trip trip = getItem(position);
			final ViewHolder holderCopy;
			if (convertView == null) {
				holderCopy = new ViewHolder();
				convertView = LayoutInflater.from(ShowThreadView.this).inflate(
						R.layout.upload_item, null);
				holderCopy.itemview = (RelativeLayout) convertView
						.findViewById(R.id.itemview);
				holderCopy.tripname = (TextView) convertView
						.findViewById(R.id.tripname);
				holderCopy.ptext = (TextView) convertView
						.findViewById(R.id.ptext);
				holderCopy.upset = (Button) convertView
						.findViewById(R.id.upset);
				holderCopy.pbview = (ProgressBar) convertView
						.findViewById(R.id.pb);
				convertView.setTag(holderCopy);
			} else {
				holderCopy = (ViewHolder) convertView.getTag();
			}
			if (trip.tripid != null) {
				// Progress starts at 4 and shares the other 96 points among the moments: with
				// momentcount 8 and type 2, pb is 12 and the bar shows 2*12+4 = 28, reaching 100
				// when type equals momentcount.
				double pb = (double) 96 / (double) trip.momentcount;
				final int progressCopy = (int) (trip.type * pb) + 4;
				 holderCopy.pbview.setProgress(progressCopy);
				holderCopy.tripname.setText(trip.title);
				// One row gets the single-item background; with two, the first and last get the
				// top and bottom pieces; longer lists add the middle piece for inner rows.
				if (trips.length == 1) {
					holderCopy.itemview
							.setBackgroundResource(R.drawable.detail_members_bg);
				} else if (trips.length == 2) {
					if (position == 0) {
						holderCopy.itemview
								.setBackgroundResource(R.drawable.list_top1);
					} else if (position == trips.length - 1) {
						holderCopy.itemview
								.setBackgroundResource(R.drawable.list_bottom2);
					}
				} else {
					if (position == 0) {
						holderCopy.itemview
								.setBackgroundResource(R.drawable.list_top1);
					} else if (position == trips.length - 1) {
						holderCopy.itemview
								.setBackgroundResource(R.drawable.list_bottom2);
					} else {
						holderCopy.itemview
								.setBackgroundResource(R.drawable.list);
					}
				}
				// Binding a waiting row marks it uploading (2) and starts an ImageUpload with mode
				// 2 straight away.
				if (trip.upstate == 1) {// 等待上传
					holderCopy.upset.setText(getResources().getString(
							R.string.up1));
					holderCopy.ptext
							.setText(getResources().getString(R.string.up2));
					Configs.listthread = 0;
					db.updateTripState(2, trip.id);
					ImageUpload upload = new ImageUpload(ShowThreadView.this, check, 2, trip.tripid, "",systemInfos[0].active);
					upload.start();
					holderCopy.upset.setText(getResources().getString(
							R.string.up3));
					holderCopy.ptext.setText(getResources().getString(
							R.string.up4)
							+ "(" + progressCopy + "%)");
				} else if (trip.upstate == 2) {// 正在上传
					holderCopy.upset.setText(getResources().getString(
							R.string.up3));
					holderCopy.ptext.setText(getResources().getString(
							R.string.up4)
							+ "(" + progressCopy + "%)");
					// The pause button only acts after the dialog is confirmed; it then stores
					// state 4 and relabels the button.
					holderCopy.upset.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder popup = new AlertDialog.Builder(
									ShowThreadView.this);
							popup.setTitle(R.string.tishi);
							popup.setMessage(R.string.up5);
							popup.setPositiveButton(R.string.up3,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											holderCopy.upset.setText(
													R.string.up6);
											Configs.listthread = 0;
											db.updateTripState(4, trip.id);
										}
									});
							popup.setNegativeButton(R.string.cancel, null);
							popup.show();
						}
					});

				} else if (trip.upstate == 3) {// 上传出错
					holderCopy.upset.setText(getResources().getString(
							R.string.up7));
					holderCopy.ptext
							.setText(getResources().getString(R.string.up8));
					holderCopy.ptext.setTextColor(Color.RED);
					// Retry stores state 2 and asks the server whether the trip exists; the upload
					// itself starts in onFinish.
					holderCopy.upset.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holderCopy.upset.setText(getResources().getString(
									R.string.up3));
							holderCopy.ptext.setText(getResources().getString(
									R.string.up4)
									+ "(" + progressCopy + "%)");
							Configs.listthread = 0;
							db.updateTripState(2, trip.id);
							checkexist(trip.tripid);
						}
					});
				} else if (trip.upstate == 4) {// 操作暂停
					holderCopy.upset.setText(getResources().getString(
							R.string.up7));
					holderCopy.ptext.setText(getResources().getString(
							R.string.up6)
							+ "(" + progressCopy + "%)");
					holderCopy.upset.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resuming needs a logged-in user; without Configs.sysuser, LoginView
							// opens and the stored state stays 4.
							if(Configs.sysuser==null){
								Configs.from=0;
								Intent it = new Intent(ShowThreadView.this,LoginView.class);
								startActivity(it);
							}else{
							holderCopy.upset.setText(getResources().getString(
									R.string.up3));
							holderCopy.ptext.setText(getResources().getString(
									R.string.up4)
									+ "(" + progressCopy + "%)");
							Configs.listthread = 0;
							db.updateTripState(2, trip.id);
							ImageUpload upload = new ImageUpload(ShowThreadView.this,
									check, 1, trip.tripid, "",systemInfos[0].active);
							upload.start();
							}
						}
					});
				}
			} else {
				// Rows without a tripid only raise a toast and keep whatever the recycled view
				// last showed.
				Toast.makeText(ShowThreadView.this, R.string.up9,
						Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is always consumed, but it closes the screen only when "from" is "2".
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(from.equals("2")){
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void checkexist(String tripid){
		// Only the latest tripid is kept, and onFinish applies the reply to it.
		this.tid = tripid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("TripID", tripid);
		HttpFactory.request(Type.CHECKTRIP, params, this);
	}
	
	private String tid;
	
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			// threadName must equal the name of a Type constant, or valueOf throws.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case CHECKTRIP:
				Result result = gson.fromJson(respond, Result.class);
				// A non-empty tripid in the reply means the server knows the trip; otherwise the
				// trip's local moment status is reset to 0 before uploading.
				if(result.tripid!=null&&result.tripid.length()>0){
					exist = 1;
				}else{
					exist = 2;
					db.upTripmomentstatus(0, tid);
				}
				// exist has kmlexist's meaning: a trip the server has (1) sends its moments only;
				// one it lacks (2) has its moment status reset to 0 and sends its trip file first.
				if(exist > 0){
					ImageUpload upload = new ImageUpload(ShowThreadView.this, check, exist, tid, "",systemInfos[0].active);
					upload.start();
				}
				break;
			default:
				break;
			}
		} else {
			// On a failed request, no upload starts, exist returns to 0, and the toast reports a
			// network error.
			exist = 0;
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}

	}
}
