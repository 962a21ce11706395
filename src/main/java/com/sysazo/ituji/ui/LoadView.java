/*
 * Shows a full-screen load image, then two seconds later decides where to go from the first row of
 * the local system table. On first launch it copies a bundled database file to external storage,
 * or to an internal path if that copy throws. It stores the chosen path under "dbpath", marks the
 * row as launched, fires first-launch and update-check requests and opens Welcome. Later launches
 * open SplashView when a "splash" preference exists; otherwise they try automatic login with the
 * first stored login record and end at HomeView. Server replies return through onFinish, keyed by
 * the request type's name.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.LoginBean;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***************************************************************
 * 开机界面
 * 
 **************************************************************/
public class LoadView extends Activity implements HttpCallback {

	/**
	 * Created in onCreate and used later by the handler and by onFinish.
	 */
	private DBHelper db = null;
	/**
	 * Copy target tried first; DATABASE_PATH1 is the fallback when this copy throws.
	 */
	private final String DATABASE_PATH = "/sdcard/iTuji/DB/";
	private final String DATABASE_PATH1 = "/data/iTuji/DB/";
	private final String DATABASE_FILENAME = "offset10.db";
	/**
	 * Only element 0 is ever read.
	 */
	private SystemInfo[] systemInfos;
	private LoginBean[] loginbeans;
	private String device;// 手机型号
	private ImageView load;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this call
		// comes first.
		loadImg(savedInstanceState, false, false);
		setContentView(R.layout.load_view);
		Configs.camerafrom = 0;
		load = (ImageView) findViewById(R.id.load);
		db = new DBHelper(LoadView.this);
		db.getInstance();
		// 启动电池监控服务
		Intent batteryService = new Intent(this, BatteryService.class);
		startService(batteryService);
		// 将设备电池状态重置为0
		SharedPreferences.Editor times = getSharedPreferences("data", Activity.MODE_PRIVATE)
				.edit();
		times.putInt("batterylevel", 0);
		// commit writes synchronously, so the reset is stored before the delayed startup message
		// runs.
		times.commit();
		Message msg = new Message();
		// 1 is the only message code the handler acts on.
		msg.what = 1;
		// 2秒之后处理启动流程
		handler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs it, here the activity's
	 * main thread, so the UI and navigation calls below are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				systemInfos = db.querySystemData();
				device = Build.MODEL;
				// With no system row nothing happens and the load screen stays shown.
				if (systemInfos != null && systemInfos.length > 0) {
					String active = systemInfos[0].active;
					// parseInt throws NumberFormatException if gps_set is not a plain integer.
					int s = Integer.parseInt(systemInfos[0].gps_set);
					Configs.gpstype = s;
					// "0" marks a first launch; any other value takes the later-launch branch.
					if (active.equals("0")) {
						// copyDatabase returns 1 when the file exists or was copied, and 0 if
						// anything threw.
						int res = copyDatabase(0);
						if (res == 0) {
							// sd卡创建失败，尝试存内卡
							res = copyDatabase(1);
							// The internal path is recorded after the second attempt.
							String path = DATABASE_PATH1 + DATABASE_FILENAME;
							SharedPreferences.Editor sharedata = getSharedPreferences(
									"data", 0).edit();
							sharedata.putString("dbpath", path);
							sharedata.commit();
						} else { // 创建成功
							String path = DATABASE_PATH + DATABASE_FILENAME;
							SharedPreferences.Editor sharedata = getSharedPreferences(
									"data", 0).edit();
							sharedata.putString("dbpath", path);
							sharedata.commit();
						}
						// 标记为第一次启动完成
						db.updateSystemInfoActive(systemInfos[0].id, "2");
						// 提交第一次加载
						try {
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("sver", "1.0");
							paramsMap.put("plat", "1");
							paramsMap.put("channel", "2");
							// The model name is URL-encoded, e.g. "Nexus 5" becomes "Nexus+5".
							paramsMap.put("device",
									URLEncoder.encode(device, "utf-8"));
							HttpFactory.request(Type.FIRSTINVOKE, paramsMap,
									LoadView.this);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// 检查更新
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("sver", "1.0");
						paramsMap.put("plat", "1");
						paramsMap.put("channel", "2");
						// Replies to these two requests fall to the default case in onFinish, and
						// Welcome opens at once without waiting for them.
						HttpFactory.request(Type.UPDATESVER, paramsMap,
								LoadView.this);
						Intent intent = new Intent();
						intent.setClass(LoadView.this, Welcome.class);
						startActivity(intent);
						finish();
					} else {
						SharedPreferences sp = getSharedPreferences("data",
								Activity.MODE_PRIVATE);
						String path = sp.getString("splash", null);
						load.setImageResource(R.drawable.welcome);
						if (path != null) {
							Intent intent = new Intent();
							intent.setClass(LoadView.this, SplashView.class);
							startActivity(intent);
							finish();
						} else {
							SharedPreferences sh = getSharedPreferences("data",
									Activity.MODE_PRIVATE);
							// onFinish writes 1 here after a successful login; 0 is the default
							// when the key is absent.
							int autologin = sh.getInt("autologin", 0);
							if (autologin == 1) {
								loginbeans = db.queryLoginBean();
								if (loginbeans != null && loginbeans.length > 0) {
									// 自动登录
									LoginBean lb = loginbeans[0];
									Map<String, String> paramsMap = new HashMap<String, String>();
									paramsMap.put("Email", lb.email);
									paramsMap.put("PassWord", lb.pwd);
									// Navigation for this path happens in onFinish once the LOGIN
									// reply arrives.
									HttpFactory.request(Type.LOGIN, paramsMap,
											LoadView.this);
								} else {
									Intent intent = new Intent();
									Bundle be = new Bundle();
									// Every HomeView launch here and in the LOGIN handling passes
									// showtip 2.
									be.putInt("showtip", 2);
									intent.putExtras(be);
									intent.setClass(LoadView.this,
											HomeView.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							} else {
								Intent intent = new Intent();
								Bundle be = new Bundle();
								be.putInt("showtip", 2);
								intent.putExtras(be);
								intent.setClass(LoadView.this, HomeView.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * With both flags false the window goes full-screen and drops its title bar.
	 */
	protected void loadImg(Bundle savedInstanceState, boolean showStatusbar,
			boolean showTitle) {
		super.onCreate(savedInstanceState);
		if (!showStatusbar) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (!showTitle) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * flag 0 targets DATABASE_PATH and any other value targets DATABASE_PATH1. The raw resource is
	 * copied only when the target file is absent, and an existing file also counts as success.
	 */
	private int copyDatabase(int flag) {
		int res = 0;
		try {
			String dbfile = "";
			File file = null;
			if (flag == 0) {
				dbfile = DATABASE_PATH + DATABASE_FILENAME;
				file = new File(DATABASE_PATH);
			} else {
				dbfile = DATABASE_PATH1 + DATABASE_FILENAME;
				file = new File(DATABASE_PATH1);
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!(new File(dbfile).exists())) {
				InputStream is = this.getResources().openRawResource(
						R.raw.offset10);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				res = 1;
			} else {
				res = 1;
			}
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case LOGIN:
				UserInfo user = null;
				try {
					// Parse failures are ignored, leaving user null so the HomeView fallback below
					// runs.
					user = gson.fromJson(respond, UserInfo.class);
				} catch (Exception e) {
				}
				if (user != null) {
					// ret 1 means success. The user is kept globally, and autologin and uid are
					// saved for the next launch.
					if (user.ret == 1) {
						Configs.sysuser = user;
						// 标记自动登录
						SharedPreferences.Editor sharedata = getSharedPreferences("data", 0)
								.edit();
						sharedata.putInt("autologin", 1);
						sharedata.commit();
						// 更新uid
						sharedata = getSharedPreferences("data", 0).edit();
						sharedata.putString("uid", user.uid);
						sharedata.commit();
						Intent intent = new Intent();
						Bundle be = new Bundle();
						be.putInt("showtip", 2);
						intent.putExtras(be);
						intent.setClass(LoadView.this, HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						Bundle be = new Bundle();
						be.putInt("showtip", 2);
						intent.putExtras(be);
						intent.setClass(LoadView.this, HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent();
					Bundle be = new Bundle();
					be.putInt("showtip", 2);
					intent.putExtras(be);
					intent.setClass(LoadView.this, HomeView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case REBORROWTRIP:
				// Replaces the locally stored trips of type 1: clears them, then inserts each
				// returned trip with type 1 and replaces its comments.
				IDialog.cancelDialog();
				try {
					TripInfo tripinfo = gson.fromJson(respond, TripInfo.class);
					if (tripinfo != null) {
						// 将数据插入本地数据库
						db.deleteTripData(1);
						List<Trip> temptrip = tripinfo.trips;
						if (temptrip != null && temptrip.size() > 0) {
							int l = temptrip.size();
							for (int i = 0; i < l; i++) {
								Trip trip = temptrip.get(i);
								trip.type = 1;
								// The trip's old comments are removed before reinsertion, so
								// repeated refreshes do not duplicate them.
								db.deleteBorrowPinlun(trip.tripid);
								db.insertBorrowTrip(trip);
								List<Comment> comments = trip.comments;
								if (comments != null && comments.size() > 0) {
									int j = comments.size();
									for (int k = 0; k < j; k++) {
										Comment comment = comments.get(k);
										// Each comment is tagged with its parent trip id, since
										// the link is taken from the enclosing trip.
										comment.tripid = trip.tripid;
										db.insertPunlin(comment);
									}
								}
							}
						}
					}
					SharedPreferences.Editor sharedata = getSharedPreferences("data",
							Activity.MODE_PRIVATE).edit();
					// The refresh time is recorded even when the reply parsed to null.
					sharedata.putString("resershtime", TimeUtil.gettime());
					sharedata.commit();
					Intent intent = new Intent();
					intent.setClass(LoadView.this, HomeView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		} else {
			// On failure only LOGIN leads anywhere, to HomeView; failures of other request types
			// are ignored.
			Type type = Type.valueOf(threadName);
			switch (type) {
			case LOGIN:
				Intent intent = new Intent();
				Bundle be = new Bundle();
				be.putInt("showtip", 2);
				intent.putExtras(be);
				intent.setClass(LoadView.this, HomeView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
