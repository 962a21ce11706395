/*
 * Runs the screen for a trip that is being recorded: it resumes an unfinished trip or creates one,
 * receives GPS fixes and new gallery photos through static listeners on LocationService, filters
 * the fixes and stores them as track points, and lets the user add photo, voice, text and mood
 * moments. Most trip state lives in static Configs fields shared with other screens. The database
 * is updated through DBHelper. onCreate must find the views before initstarttrip runs, because
 * initstarttrip starts the location service and the one-second timer and then draws the map. After
 * that, each accepted fix goes through onCurrentLocation to tomap, then insertTripLocus, then
 * initData, which rebuilds the overlays. Each new moment goes through momentservice, then
 * initinserttrip(2), then initData, and the list is reloaded when it is visible.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.animation.ComposerButtonAnimation;
import com.sysazo.ituji.animation.ComposerButtonGrowAnimationIn;
import com.sysazo.ituji.animation.InOutAnimation;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Offset;
import com.sysazo.ituji.domain.RecoverGPS;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripLocus;
import com.sysazo.ituji.location.BMapApiDemoApp;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.location.PlaceBean;
import com.sysazo.ituji.location.PlaceService;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.multimedia.RecordService;
import com.sysazo.ituji.sql.CorrdinateHelper;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.LogDebug;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.RecordTimerTask;
import com.sysazo.ituji.tools.StringUtil;
import com.sysazo.ituji.tools.TimeUtil;
import com.sysazo.ituji.track.LineOverlay;
import com.sysazo.ituji.track.NodeInfo;
import com.sysazo.ituji.track.SmartOverlay;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registers itself as the location, new-picture, overlay-click and reverse-geocode listener.
 * LocationService and PlaceService call back into it, and the SmartOverlay built in initData does
 * the same.
 */
public class StarttripView extends MapActivity implements LocationService.LocationChangeListener,
		LocationService.PictureChangeListener, SmartOverlay.OverlayClickListener, PlaceService.PlaceListener {

	private String TAG = StarttripView.class.getSimpleName();

	/**
	 * Request codes pair with the startActivityForResult calls below. MOOD_RESULT_CODE and
	 * SAY_RESULT_CODE are the result codes that MoodView and SayView must return for
	 * onActivityResult to act.
	 */
	private static final int CAMERA_REQUEST_CODE = 1023;// 拍照返回的requestCode
	private static final int CAMERA_REQUEST_CODE1 = 10231;// 拍照返回的requestCode1
	private static final int MOOD_REQUEST_CODE = 1024;
	private static final int MOOD_RESULT_CODE = 2000;
	private static final int SAY_REQUEST_CODE = 2001;
	private static final int SAY_RESULT_CODE = 2012;
	private DBHelper db;
	private Trip temptrips;
	private TextView countstr;// 展示时刻数量
	/**
	 * Seconds since LocationService last reported a fix. The clock handler fills it on each tick
	 * and compares it with LocationService.STARTTIME * 300.
	 */
	private long gpsisnotrunning = 0;// GPS异常恢复
	private boolean showmenu = false;// 菜单显示状态
	/**
	 * play is 1 while a moment's recording plays. click is 1 once a row has started playback. Both
	 * return to 0 on completion, on error, or on a second tap.
	 */
	private int play = 0;// 播放状态
	private int click = 0;// 点击状态
	private MediaPlayer mediaPlayer = null;// 声音播放
	private ProgressBar sb;// 播放进度
	private TextView audiobutton;
	private TextView photobutton;
	private TextView textbutton;
	private String lat1;
	private String loc1;
	private IntentFilter filter = null;

	private String datatime;

	private Moment pubmoment;
	private ListView listView = null;
	private Moment[] moments;
	private RelativeLayout saveflow, recordlayout;
	private ImageView closesave;
	private TextView hometitle;
	private Button sayover;

	private MapController mapController;
	// 轨迹和时刻经纬度点数据
	private Vector<String> currentpath = null;
	/**
	 * The moments of the current trip that have a coordinate, as returned by
	 * StringUtil.getmomentpath. onOverlayClick uses its size to map marker positions to list rows.
	 */
	private Vector<Moment> currenttripmomentlist;
	private LineOverlay myOverlay;
	private SmartOverlay sOverlay;
	/**
	 * Both lists are refilled by initData. geoPointList feeds the LineOverlay track. beanList
	 * holds the start and current-location markers first, then one marker per moment, in that
	 * order.
	 */
	private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
	private List<NodeInfo> beanList = new ArrayList<NodeInfo>();
	private TripLocus[] tripLocus;
	private SystemInfo[] systemInfos;
	private MapView mapview;
	private Button leftbut;

	private Button home;

	private TextView lenthstr;// 展示里程
	private TextView timestr;// 展示时间

	// 时刻列表
	private BaseAdapter locallistAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// A null moments array, which happens before any query succeeds, gives an empty list
			// rather than an exception.
			return moments != null ? moments.length : 0;
		}

		@Override
		public Moment getItem(int position) {
			return moments[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the click listeners created below can read the row
			// position later.
			final int p = position;
			Moment moment = getItem(p);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.moment_item, null);
				holder.momenticonView = (ImageView) convertView.findViewById(R.id.icon_view);
				holder.moodView = (ImageView) convertView.findViewById(R.id.icon_view1);
				holder.timeview = (TextView) convertView.findViewById(R.id.time_view);
				holder.desView = (TextView) convertView.findViewById(R.id.des_view);
				holder.adressView = (TextView) convertView.findViewById(R.id.address_view);
				holder.momentCountView = (TextView) convertView.findViewById(R.id.moment_count_view);
				holder.pinluncountview = (TextView) convertView.findViewById(R.id.like_count_view);
				holder.momentCountView.setVisibility(View.GONE);
				holder.pinluncountview.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 默认封面图缓存
			String cover = "cover";
			Bitmap bitmap = null;
			// The default cover is decoded once and cached under the key "cover". If decoding runs
			// out of memory, null is cached and rows fall back to that null bitmap.
			if (!BitmapManager.getInstance().isAvailable(cover)) {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
				} catch (OutOfMemoryError e) {
				}
				BitmapManager.getInstance().putBitmap(cover, bitmap);
			}
			bitmap = BitmapManager.getInstance().getBitmap(cover);

			// A pic of two or more characters is an image path, loaded through BitmapManager with
			// a size mode chosen by pictype. A single character is a mood index from 0 to 9 that
			// selects a drawable from mood. An empty pic, a null pic, or the text "null" hides
			// both icons.
			if (moment.pic != null && !moment.pic.equals("") && !moment.pic.equals("null")) {
				if (moment.pic.length() > 1) {
					holder.momenticonView.setVisibility(View.VISIBLE);
					holder.moodView.setVisibility(View.GONE);
					holder.momenticonView.setImageBitmap(bitmap);
					holder.momenticonView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					String img = moment.pic;
					if (moment.pictype == 0) {
						BitmapManager.getInstance().putBitmap(img, 4);
					} else {
						BitmapManager.getInstance().putBitmap(img, 1);
					}
					Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
					if (bitmaps != null) {
						holder.momenticonView.setImageBitmap(bitmaps);
					} else {
						holder.momenticonView.setImageBitmap(bitmap);
					}
				} else {
					// 单个字符表示心情序号
					holder.momenticonView.setVisibility(View.GONE);
					holder.moodView.setVisibility(View.VISIBLE);
					int m = Integer.parseInt(moment.pic);
					holder.moodView.setImageResource(mood[m]);
					holder.moodView.setScaleType(ImageView.ScaleType.CENTER);
				}
			} else {
				holder.momenticonView.setVisibility(View.GONE);
				holder.moodView.setVisibility(View.GONE);
			}

			// Drops the first five characters of the creation time and shows the next eleven.
			holder.timeview.setText(moment.createtime.substring(5, 16));
			if (moment.describe != null && !moment.describe.equals("") && !moment.describe.equals("null")) {
				holder.desView.setVisibility(View.VISIBLE);
				holder.desView.setText("");
				// The text is cleared first because FaceUtil.hasTextToFace fills the view from the
				// description, and a recycled row could still hold another moment's text.
				faceutil.hasTextToFace(holder.desView, moment.describe);
			} else {
				holder.desView.setVisibility(View.GONE);
			}

			if (moment.audio != null && !moment.audio.equals("") && !moment.audio.equals("null")) {
				holder.noplayout = (RelativeLayout) convertView.findViewById(R.id.tip_view);
				holder.loplayout = (RelativeLayout) convertView.findViewById(R.id.slayout);
				holder.audioimg = (TextView) convertView.findViewById(R.id.audio_img);
				holder.noplayout.setVisibility(View.VISIBLE);
				holder.playimg = (ImageView) convertView.findViewById(R.id.playimg);
				holder.audiodes = (TextView) convertView.findViewById(R.id.audio_des);
				holder.sb = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
				holder.sb.setProgress(0);
				// momentmark holds the recording length in seconds, set from Configs.recordtime by
				// momentservice. A missing or zero value is shown as 2s''.
				int s = 0;
				if (moment.momentmark != null) {
					s = Integer.parseInt(moment.momentmark);
				}
				if (s > 0) {
					holder.audioimg.setText(s + "s''");
				} else {
					holder.audioimg.setText("2s''");
				}
				final int ss = s;
				// A moment flagged hasaudio shows the player layout straight away instead of the
				// tap-to-play tip.
				holder.noplayout.setVisibility(moment.hasaudio ? View.GONE : View.VISIBLE);
				holder.loplayout.setVisibility(moment.hasaudio ? View.VISIBLE : View.GONE);
				try {
					final ViewHolder holder1 = holder;
					holder.audioimg.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							int check = p;
							pubmoment = getItem(check);
							// A tap starts playback only when nothing else is playing. It then
							// swaps in the player layout and installs a play/stop toggle on the
							// play icon. A tap while any row is active refreshes the list, stops
							// the player through REMOVE and resets both flags, so at most one
							// recording plays at a time.
							if (click == 0 && play == 0) {
								click = 1;
								holder1.noplayout.setVisibility(View.GONE);
								holder1.loplayout.setVisibility(View.VISIBLE);
								if (ss > 0) {
									holder1.audiodes.setText(ss + "s''");
								} else {
									holder1.audiodes.setText("2s''");
								}
								holder1.playimg.setImageResource(R.drawable.play_stop);
								play = 1;
								playrecord(pubmoment.audio, holder1.playimg, holder1.sb, holder1.audiodes,
										holder1.noplayout, holder1.loplayout);
								holder1.playimg.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										if (play == 0) {
											holder1.playimg.setImageResource(R.drawable.play_stop);
											play = 1;
											click = 1;
											playrecord(pubmoment.audio, holder1.playimg, holder1.sb,
													holder1.audiodes, holder1.noplayout, holder1.loplayout);
										} else {
											holder1.playimg.setImageResource(R.drawable.play_start);
											play = 0;
											porgesshandler.sendEmptyMessage(REMOVE);
										}
									}
								});
							} else {
								locallistAdapter.notifyDataSetChanged();
								porgesshandler.sendEmptyMessage(REMOVE);
								play = 0;
								click = 0;
							}
						}
					});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				holder.noplayout = (RelativeLayout) convertView.findViewById(R.id.tip_view);
				holder.loplayout = (RelativeLayout) convertView.findViewById(R.id.slayout);
				holder.noplayout.setVisibility(View.GONE);
				holder.loplayout.setVisibility(View.GONE);
			}

			if (moment.linkedplace != null && !moment.linkedplace.equals("")) {
				holder.adressView.setText(moment.linkedplace);
			} else {
				holder.adressView.setText(getResources().getString(R.string.unknow));
			}
			return convertView;
		}

		class ViewHolder {
			public TextView adressView;
			public TextView audiodes;
			public TextView audioimg;
			public TextView desView;
			public RelativeLayout loplayout;
			public TextView momentCountView;
			public ImageView momenticonView;
			public ImageView moodView;
			public RelativeLayout noplayout;
			public TextView pinluncountview;
			public ImageView playimg;
			public ProgressBar sb;
			public TextView timeview;
		}
	};

	private String voicePath = null;
	private String mid = null;
	private String content;

	private String pictureUrl = null;
	private int type = 0;
	private long oldpointersecond = 0;
	private long newpointersecond = 0;
	public int show = 0;
	private ImageView nonedata;
	private CheckBox remember;
	/**
	 * Kept in step with showmenu by toggleComposerButtons. Both flip together on every toggle.
	 */
	private boolean areButtonsShowing;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private SQLiteDatabase database;
	private FaceUtil faceutil;

	/**
	 * Recovery buffer settings. When fast fixes are rejected, up to gpsnum of them are collected.
	 * The 10 points are written to the track only if all 9 consecutive pairs look plausible, which
	 * is rightgps.
	 */
	private int gpsnum = 10;
	private int rightgps = 9;

	/**
	 * A sliding window of the last four accepted fixes, each stored as
	 * "lon,lat,altitude,tenths-of-second". caiyangpinglu uses it to tune the GPS interval.
	 */
	private List<String> rate = new ArrayList<String>();
	private double recoverdiatance = 0;

	/**
	 * Backgrounds for the four composer buttons. Index 4 is the look of the pause button while the
	 * trip is paused. triphover holds the pressed variants at the same indexes.
	 */
	private final int[] tripset = { R.drawable.trip4, R.drawable.trip1, R.drawable.trip2, R.drawable.trip3,
			R.drawable.trip5 };
	private final int[] triphover = { R.drawable.trip4_hover, R.drawable.trip1_hover, R.drawable.trip2_hover,
			R.drawable.trip3_hover, R.drawable.trip5_hover };

	/**
	 * Ten fixed descriptions. A mood moment's index, from 0 to 9, selects its entry in
	 * momentservice.
	 */
	private final String[] textstr = { "\u5c31\u662f\u5929\u5929\u7b11,\u5f00\u5fc3\u6700\u91cd\u8981\u3002",
			"\u4e00\u809a\u5b50\u82e6\u6c34\uff0c\u8c01\u6765\u5b89\u6170?",
			"\u7ed9\u6211\u4e00\u5200,\u4e00\u4e86\u767e\u4e86\u3002",
			"\u4e0d\u8981\u95ee\u6211\u610f\u89c1,\u6211\u9009\u62e9\u88c5\u6b7b\uff01",
			"\u90a3\u4e9b\u5e74\u6211\u4eec\u4e5f\u90a3\u4e48\u65e0\u804a\u8fc7\u3002",
			"\u8f66\u5565\u65f6\u5230\u5c71\u524d?\u8239\u600e\u4e48\u5f00\u53bb\u6865\u5934?",
			"\u5728\u5916\u9762\u522b\u8bf4\u4f60\u8ba4\u8bc6\u6211\u3002\u3002\u3002 ",
			"\u54ea\u91cc\u6709\u5730\u6d1e?\u53c8\u6ca1\u8138\u89c1\u4eba\u4e86\uff01",
			"\u4f24\u4e0d\u8d77\uff0c\u771f\u5f97\u4f24\u4e0d\u8d77\uff01\uff01 ",
			"\u6eda~\u522b\u4ee5\u4e3a\u5c31\u4f60\u6ca1\u813e\u6c14\uff01" };

	/**
	 * Ten mood drawables indexed the same way as textstr. The list adapter uses them for
	 * single-character pic values.
	 */
	private final int[] mood = { R.drawable.feeling_0_big, R.drawable.feeling_1_big, R.drawable.feeling_2_big,
			R.drawable.feeling_3_big, R.drawable.feeling_4_big, R.drawable.feeling_5_big, R.drawable.feeling_6_big,
			R.drawable.feeling_7_big, R.drawable.feeling_8_big, R.drawable.feeling_9_big };

	/**
	 * Rejected fast fixes waiting to be checked as a batch by putdataintobox.
	 */
	private List<RecoverGPS> recoverdata = new ArrayList<RecoverGPS>();

	/**
	 * Photo-then-describe flow. It refuses while the trip is paused (Configs.check == 1), closes
	 * the menu, and stops playback. It sets camerafrom to 1 so onPictureChange does not also
	 * record the new picture. Then it opens the camera with CAMERA_REQUEST_CODE1.
	 */
	private View.OnClickListener sayListener = new View.OnClickListener() {

		public void onClick(View v) {
			Configs.showflow = 1;
			saveflow.setVisibility(View.GONE);
			if (Configs.check == 1) {
				Toast.makeText(StarttripView.this, R.string.p1, Toast.LENGTH_SHORT).show();
			} else {
				if (showmenu) {
					toggleComposerButtons();
				}

				if (play == 1) {
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}

				Configs.camerafrom = 1; // 说
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				pictureUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
						+ System.currentTimeMillis() + ".jpg";
				// The target path is saved in preferences, and the result handler reads it back
				// from there rather than from the pictureUrl field.
				SharedPreferences sharedata = getSharedPreferences("data", 0);
				SharedPreferences.Editor mesdatas = sharedata.edit();
				mesdatas.putString("imagepath", pictureUrl);
				mesdatas.commit();
				File tmpFile = new File(pictureUrl);
				Uri uri = Uri.fromFile(tmpFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("orientation", 0);
				startActivityForResult(intent, CAMERA_REQUEST_CODE1);
			}
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {

		public void onClick(View v) {
			Configs.showflow = 1;
			saveflow.setVisibility(View.GONE);
			Intent intent = new Intent(StarttripView.this, HomeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			if (play == 1) {
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
		}

	};

	/**
	 * Same camera launch as sayListener, but with CAMERA_REQUEST_CODE, whose result becomes a
	 * photo moment directly without going through SayView.
	 */
	private View.OnClickListener creamListener = new View.OnClickListener() {

		public void onClick(View v) {
			Configs.showflow = 1;
			saveflow.setVisibility(View.GONE);
			if (Configs.check == 1) {
				Toast.makeText(StarttripView.this, R.string.p1, Toast.LENGTH_SHORT).show();
			} else {
				if (showmenu) {
					toggleComposerButtons();
				}

				if (play == 1) {
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}

				Configs.camerafrom = 1;

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				pictureUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
						+ System.currentTimeMillis() + ".jpg";
				SharedPreferences sharedata = getSharedPreferences("data", 0);
				SharedPreferences.Editor mesdatas = sharedata.edit();
				mesdatas.putString("imagepath", pictureUrl);
				mesdatas.commit();
				File tmpFile = new File(pictureUrl);
				Uri uri = Uri.fromFile(tmpFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("orientation", 0);
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}
		}
	};

	/**
	 * Starts a voice recording unless the trip is paused. It shows the recording overlay and
	 * starts RecordTimerTask, which can post OVER to handlerrecord. It starts RecordService
	 * through record(). The finished file arrives later as a RECORD_SUCCESS broadcast.
	 */
	private View.OnClickListener audioListener = new View.OnClickListener() {

		public void onClick(View v) {
			Configs.showflow = 1;
			saveflow.setVisibility(View.GONE);
			voicePath = null;
			if (Configs.check == 1) {
				Toast.makeText(StarttripView.this, R.string.p2, Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgent.onEvent(StarttripView.this, "VoiceRecord");
				if (showmenu) {
					toggleComposerButtons();
				}
				if (play == 1) {
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}

				recordlayout.setVisibility(View.VISIBLE);
				recordlayout.setClickable(true);
				Configs.up = 0;
				ContentResolver resolver = getContentResolver();
				RecordTimerTask records = new RecordTimerTask(resolver,
						StarttripView.this, handlerrecord);
				records.start();
				record();
				sayover.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Manual stop. Configs.up = 1 marks that the user ended the recording. stop() asks
	 * RecordService to finish, which leads to the RECORD_SUCCESS broadcast.
	 */
	private View.OnClickListener overvoiceListener = new View.OnClickListener() {

		public void onClick(View v) {
			voicePath = null;
			Configs.up = 1;
			sayover.setVisibility(View.GONE);
			recordlayout.setVisibility(View.GONE);
			stop();

		}
	};

	// 录音广播监听
	private BroadcastReceiver recordsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// RECORD_SUCCESS carries the file path under "record_key" and opens SayView with the
			// audio and the last known coordinates. RECORD_ERROR shows an error dialog.
			// GPS_FAIL_ACTION restarts the location service.
			if (intent.getAction().equals("com.sysazo.ituji.RECORD_SUCCESS")) {
				// 录音成功,启动新的activity
				voicePath = intent.getStringExtra("record_key");
				if (voicePath != null) {
					// Configs.voicePath remembers the last path handled, so a repeated broadcast
					// for the same file does not open SayView a second time.
					if (Configs.voicePath == null) {
						Configs.voicePath = voicePath;
						Intent intents = new Intent(StarttripView.this, SayView.class);
						Bundle bundles = new Bundle();
						bundles.putString("pictureUrls", null);
						bundles.putString("audio", voicePath);
						bundles.putInt("times", Configs.recordtime);
						bundles.putString("loc", Configs.loc);
						bundles.putString("lat", Configs.lat);
						bundles.putInt("type", 0);
						intents.putExtras(bundles);
						startActivityForResult(intents, SAY_REQUEST_CODE);
					} else {
						if (!Configs.voicePath.equals(voicePath)) {
							Configs.voicePath = voicePath;
							Intent intents = new Intent(StarttripView.this, SayView.class);
							Bundle bundles = new Bundle();
							bundles.putString("pictureUrls", null);
							bundles.putString("audio", voicePath);
							bundles.putInt("times", Configs.recordtime);
							bundles.putString("loc", Configs.loc);
							bundles.putString("lat", Configs.lat);
							bundles.putInt("type", 0);
							intents.putExtras(bundles);
							startActivityForResult(intents, SAY_REQUEST_CODE);
						}
					}
				}
			} else if (intent.getAction().equals("com.sysazo.ituji.RECORD_ERROR")) {
				IDialog.recorderr(StarttripView.this);
			} else if (intent.getAction().equals("com.sysazo.ituji.GPS_FAIL_ACTION")) {
				restartLocationService();
			}

		}
	};

	private static final int OVER = 33;
	/**
	 * Receives OVER from RecordTimerTask. It stops the recording, hides the recording overlay and
	 * shows the R.string.recordtime message.
	 */
	final Handler handlerrecord = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OVER:
				stop();
				sayover.setVisibility(View.GONE);
				recordlayout.setVisibility(View.GONE);
				IDialog.shownotbenull(StarttripView.this,
						getResources().getString(R.string.recordtime));
				break;
			default:
				break;
			}
		}
	};

	// 列表与地图切换监听
	private View.OnClickListener listListener = new View.OnClickListener() {

		public void onClick(View v) {
			Configs.showflow = 1;
			saveflow.setVisibility(View.GONE);
			if (play == 1) {
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			showListorMap(1);
		}
	};

	final int REMOVE = 100;

	/**
	 * Message 1 updates the active row's progress bar and reposts itself every 1000 ms. REMOVE
	 * cancels pending updates and stops the player.
	 */
	final Handler porgesshandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != REMOVE) {
				// Progress is a percentage of duration. For example, position 3000 ms of 12000 ms
				// gives 25.
				double s = (double) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100;
				int p = (int) s;
				sb.setProgress(p);
				porgesshandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				porgesshandler.removeMessages(1);
				stoprecord();
			}
		}
	};

	public int times = 0;
	/**
	 * One Timer per activity, cancelled by overtrip, OverthisTrip and onDestroy.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.starttrip);

		Configs.home = 0;
		SharedPreferences sharedata = getSharedPreferences("data", 0);
		// A value of 1 means the first stored track point was set aside. tomap replaces that point
		// with the next real fix.
		Configs.removefirst = sharedata.getInt("removefirst", 0); // 轨迹点清除标识

		// 注册监听系统广播
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Listens for the system-dialog close broadcast to detect the Home key. It stays
		// registered until onDestroy.
		registerReceiver(homePressReceiver, homeFilter);

		faceutil = new FaceUtil(StarttripView.this);

		// 初始化地图引擎
		try {
			// Creates and initializes the map manager once per application, then starts it.
			// initMapActivity must run before the MapView is used. Any failure here is swallowed.
			BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
			if (app.mBMapMan == null) {
				app.mBMapMan = new BMapManager(getApplication());
				app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
			}
			app.mBMapMan.start();
			// 初始化内部组件，所有Activity 必须调用
			super.initMapActivity(app.mBMapMan);
		} catch (Exception e) {

		}

		db = new DBHelper(this);
		db.getInstance();

		// A pending close request ends the trip, clears the user and kills the whole process
		// before the rest of the setup runs.
		if (Configs.close == 1) {
			overtrip();
			StringUtil.reset();
			Configs.sysuser = null;
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		filter = new IntentFilter();
		if (RecordService.isRecording) {
			RecordService.sendMessage(1);
		}
		filter.addAction("com.sysazo.ituji.RECORD_SUCCESS");
		filter.addAction("com.sysazo.ituji.RECORD_ERROR");
		filter.addAction("com.sysazo.ituji.GPS_FAIL_ACTION");
		registerReceiver(recordsReceiver, filter);

		// 获取SystemInfos表中的数据
		systemInfos = db.querySystemData();
		// The coordinate-offset database path comes from preferences. The database is opened here
		// so onCurrentLocation can correct fixes through CorrdinateHelper.
		String dbpath = getSharedPreferences("data", 0).getString("dbpath", null);

		corrdinatedb = new CorrdinateHelper(StarttripView.this, dbpath); // 打开或创建
		database = corrdinatedb.getInstance();

		leftbut = (Button) findViewById(R.id.leftbut);
		// 初始化mapView
		mapview = (MapView) findViewById(R.id.mapview);
		mapview.setClickable(true);// 地图可点击
		mapview.setTraffic(false);// 关闭实时交通
		mapview.setSatellite(false);// 关闭卫星图
		mapController = mapview.getController();// 获取地图控制器
		mapController.setZoom(18);

		// 初始化其它控件
		listView = (ListView) findViewById(R.id.tmlist);

		nonedata = (ImageView) findViewById(R.id.nonedata);
		saveflow = (RelativeLayout) findViewById(R.id.saveandclose);
		closesave = (ImageView) findViewById(R.id.closesave);
		recordlayout = (RelativeLayout) findViewById(R.id.startrecord);

		hometitle = (TextView) findViewById(R.id.hometitle);
		home = (Button) findViewById(R.id.home);

		initLeftMenu();

		// The first system record chooses the initial view. When gps_set is "15" the map is shown
		// and the map manager runs. Otherwise the list is shown and the manager is stopped.
		// systemInfos must have at least one element.
		if (systemInfos[0].gps_set.equals("15")) {
			show = 1;
			try {
				BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
				if (app.mBMapMan != null) {
					app.mBMapMan.start();
				}
			} catch (Exception e) {
			}
			if (Configs.showflow == 0) {
				saveflow.setVisibility(View.VISIBLE);
			} else {
				saveflow.setVisibility(View.GONE);
			}
			mapview.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			nonedata.setVisibility(View.GONE);
			leftbut.setText(this.getResources().getString(R.string.list));

		} else {
			show = 0;
			BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
			if (app.mBMapMan != null) {
				app.mBMapMan.stop();
			}
			saveflow.setVisibility(View.GONE);
			mapview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			leftbut.setText(this.getResources().getString(R.string.map));
		}

		// These views must be found before initstarttrip, because initstarttrip writes the
		// distance and count texts and redraws the map.
		lenthstr = (TextView) findViewById(R.id.t1);
		timestr = (TextView) findViewById(R.id.t2);
		countstr = (TextView) findViewById(R.id.t3);

		audiobutton = (TextView) findViewById(R.id.menu1);
		photobutton = (TextView) findViewById(R.id.menu2);
		textbutton = (TextView) findViewById(R.id.menu3);
		sayover = (Button) findViewById(R.id.sayover);

		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		mid = tm.getDeviceId();
		Configs.IMEI = mid;
		// The device id becomes Configs.IMEI and prefixes every new trip id and moment id.
		initstarttrip(tm);

		// 录音事件开启结束
		audiobutton.setOnClickListener(audioListener);
		sayover.setOnClickListener(overvoiceListener);
		// 拍照事件
		photobutton.setOnClickListener(creamListener);
		// 列表切换事件
		leftbut.setOnClickListener(listListener);
		// 拍照说事件
		textbutton.setOnClickListener(sayListener);
		// 心情事件
		findViewById(R.id.menu4).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivityForResult(new Intent(StarttripView.this, MoodView.class), MOOD_REQUEST_CODE);
			}
		});
		// 返回首页事件
		home.setOnClickListener(homeListener);
		// 保存流量
		closesave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Configs.showflow = 1;
				saveflow.setVisibility(View.GONE);
			}
		});
		// 保存流量
		saveflow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Configs.showflow = 1;
				saveflow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 开始录音
	 */
	public void record() {
		// RecordService reads its storage directory from a static setter, so the directory is set
		// before the service starts.
		Intent mIntent = new Intent(getApplicationContext(),
				RecordService.class);
		RecordService.setRecordStorageDir(FileUtils.aduiofileStorageDir);
		startService(mIntent);
	}

	/**
	 * 结束录音
	 */
	public void stop() {
		// Message 1 to RecordService ends the current recording. onCreate and onResume send the
		// same message to stop any recording left running.
		RecordService.sendMessage(1);
	}

	public void stopthread() {
		RecordService.sendMessage(1);
	}

	@Override
	// 相片监听回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch that creates a moment then refreshes the distance and count texts, saves the
		// trip with initinserttrip(2), and redraws the map. In list mode it also reloads the
		// moments so the new one appears.
		switch (requestCode) {
		// 从相册选择后直接生成时刻
		case 0:
			if (data != null) {
				Uri pictureUrl = data.getData();
				if (pictureUrl != null) {
					String[] imgs = { MediaStore.Images.Media.DATA };
					// Resolves the picked content Uri to a file path through the MediaStore DATA
					// column, reading the first row.
					Cursor cursor = managedQuery(pictureUrl, imgs, null, null, null);
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(index);
					try {
						// A gallery pick is stored as a photo moment with pictype 1. The camera
						// branch uses pictype 0.
						momentservice(path, null, 0, 1, null, null);
						lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
								+ this.getResources().getString(R.string.mi));
						countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
								+ this.getResources().getString(R.string.ci));
						initData();
						initinserttrip(2);
						if (show == 0) {
							moments = db.queryAllMomentData(Configs.tripid);
							if (moments != null && moments.length > 0) {
								listView.setAdapter(locallistAdapter);
								nonedata.setVisibility(View.GONE);
							} else {
								nonedata.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Configs.camerafrom = 0;
			break;
		// 从相册返回的数据
		case 11:

			if (data != null) {
				// 得到图片的全路径
				Uri pictureUrl = data.getData();
				if (pictureUrl != null) {
					String[] imgs = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(pictureUrl, imgs, null, null, null);
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(index);

					Intent intent = new Intent(StarttripView.this, SayView.class);
					Bundle bundles = new Bundle();
					bundles.putString("pictureUrls", path);
					bundles.putString("audio", null);
					bundles.putInt("times", 0);
					bundles.putInt("type", 1);
					bundles.putString("loc", Configs.loc);
					bundles.putString("lat", Configs.lat);
					intent.putExtras(bundles);
					startActivityForResult(intent, SAY_REQUEST_CODE);
				}
			}
			break;
		// 心情选择返回的数据
		case MOOD_REQUEST_CODE:
			if (resultCode == MOOD_RESULT_CODE) {
				int position = data.getIntExtra("mood_index", 0);
				// The mood index is passed as the path argument. momentservice flag 5 parses it
				// back to select the description and the mood icon.
				momentservice(position + "", null, 5, 0, null, null);
				lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
						+ this.getResources().getString(R.string.mi));
				countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
						+ this.getResources().getString(R.string.ci));
				initData();
				initinserttrip(2);
				if (show == 0) {
					moments = db.queryAllMomentData(Configs.tripid);
					if (moments != null && moments.length > 0) {
						listView.setAdapter(locallistAdapter);
						nonedata.setVisibility(View.GONE);
					} else {
						nonedata.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case SAY_REQUEST_CODE:
			if (resultCode == SAY_RESULT_CODE) {
				// content is kept in a field because momentservice flag 4 reads it from there. It
				// must be assigned before the call.
				content = data.getStringExtra("content");
				String picpath = data.getStringExtra("picpath");
				voicePath = data.getStringExtra("audiopath");
				type = data.getIntExtra("type", 0);
				String loc = data.getStringExtra("loc");
				String lat = data.getStringExtra("lat");
				if (picpath != null && !picpath.equals("")) {
					if (picpath.toString().indexOf("file:") > -1) {
						picpath = picpath.toString().substring(7, picpath.toString().length());
					} else {
						picpath = picpath.toString();
					}
					FileUtils.transferphoto(StarttripView.this, picpath);
				}

				if (type == 0) {
					momentservice(picpath, voicePath, 4, 0, loc, lat);
				} else {
					momentservice(picpath, voicePath, 4, 1, loc, lat);
				}
				lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
						+ this.getResources().getString(R.string.mi));
				countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
						+ this.getResources().getString(R.string.ci));
				initData();
				initinserttrip(2);
				if (show == 0) {
					moments = db.queryAllMomentData(Configs.tripid);
					if (moments != null && moments.length > 0) {
						listView.setAdapter(locallistAdapter);
						nonedata.setVisibility(View.GONE);
					} else {
						nonedata.setVisibility(View.VISIBLE);
					}
				}
			}
			Configs.camerafrom = 0;
			break;

		// 从相机完成后返回的数据
		case CAMERA_REQUEST_CODE:
			// The camera result Intent is not used. The photo path comes from the preferences
			// entry written before launch. A missing file, such as after a cancelled capture, only
			// resets camerafrom.
			SharedPreferences sharedataPhoto = getSharedPreferences("data", 0);
			pictureUrl = sharedataPhoto.getString("imagepath", null);

			if (pictureUrl != null) {
				String path = null;
				if (pictureUrl.toString().indexOf("file:") > -1) {
					path = pictureUrl.toString().substring(7, pictureUrl.toString().length());
				} else {
					path = pictureUrl.toString();
				}
				int exist = checkFile(path);
				if (exist == 1) {
					try {
						// 复制图片到本地文件夹
						FileUtils.transferphoto(StarttripView.this, path);
						momentservice(path, null, 0, 0, null, null);
						lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
								+ this.getResources().getString(R.string.mi));
						countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
								+ this.getResources().getString(R.string.ci));
						initData();
						initinserttrip(2);
						if (show == 0) {
							moments = db.queryAllMomentData(Configs.tripid);
							if (moments != null && moments.length > 0) {
								listView.setAdapter(locallistAdapter);
								nonedata.setVisibility(View.GONE);
							} else {
								nonedata.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Configs.camerafrom = 0;
				}
			} else {
				Configs.camerafrom = 0;
			}
			break;
		// 从相机完成后返回的数据
		case CAMERA_REQUEST_CODE1:
			SharedPreferences sharedata = getSharedPreferences("data", 0);
			pictureUrl = sharedata.getString("imagepath", null);

			if (pictureUrl != null) {
				String path = null;
				if (pictureUrl.toString().indexOf("file:") > -1) {
					path = pictureUrl.toString().substring(7, pictureUrl.toString().length());
				} else {
					path = pictureUrl.toString();
				}
				int exist = checkFile(path);
				if (exist == 1) {
					FileUtils.transferphoto(StarttripView.this, path);
					// The picture is copied and cached before SayView opens. SayView's answer
					// returns through SAY_REQUEST_CODE, which creates the moment.
					BitmapManager.getInstance().putBitmaps(path, 2);
					Intent intent = new Intent(StarttripView.this, SayView.class);
					Bundle bundles = new Bundle();
					bundles.putString("pictureUrls", path);
					bundles.putString("audio", null);
					bundles.putInt("times", 0);
					bundles.putInt("type", 0);
					bundles.putString("loc", Configs.loc);
					bundles.putString("lat", Configs.lat);
					intent.putExtras(bundles);
					startActivityForResult(intent, SAY_REQUEST_CODE);
				} else {
					Configs.camerafrom = 0;
				}
			} else {
				Configs.camerafrom = 0;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Configs.gpstype 60 forces the list view and any other value forces the map.
		// showListorMap(0) then reapplies that mode without toggling it.
		if (Configs.gpstype == 60) {
			show = 0;
			mapview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			leftbut.setText(this.getResources().getString(R.string.map));
		} else {
			show = 1;
			mapview.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			leftbut.setText(this.getResources().getString(R.string.list));
		}
		
		NotifyManager.cancelAllNotify(this);

		Configs.home = 0;
		Configs.camerafrom = 0;
		mapController.setZoom(18);
		showListorMap(0);
		if (Configs.close == 1) {
			overtrip();
			StringUtil.reset();
			Configs.sysuser = null;
			finish();
		}

		if (play == 1) {
			play = 0;
			porgesshandler.sendEmptyMessage(REMOVE);
		}

		filter = new IntentFilter();
		if (RecordService.isRecording) {
			RecordService.sendMessage(1);
		}
		filter.addAction("com.sysazo.ituji.RECORD_SUCCESS");
		filter.addAction("com.sysazo.ituji.RECORD_ERROR");
		filter.addAction("com.sysazo.ituji.GPS_FAIL_ACTION");
		registerReceiver(recordsReceiver, filter);

		Configs.backend = 0;

		// Returning from a paused trip with Configs.goon set resumes it. The state is cleared, the
		// location service restarts, the trip is saved as running, and the menu icons are reset.
		if (Configs.goon == 1 && Configs.check == 1) {
			Configs.check = 0;
			Configs.goon = 0;
			hometitle.setText(this.getResources().getString(R.string.tjjxz));
			restartLocationService();
			initinserttrip(2);
			composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
			composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
			composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
			composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
		}
	}

	@Override
	protected void onPause() {
		// Unregisters the record and GPS-failure receiver that onResume registers.
		super.onPause();
		MobclickAgent.onPause(this);
		// 注销监听的广播
		unregisterReceiver(recordsReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 取消监听的系统广播
		if (homePressReceiver != null) {
			try {
				// Wrapped because unregistering a receiver that is not registered throws
				// IllegalArgumentException.
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				Log.e(TAG, "unregisterReceiver homePressReceiver failure :" + e.getCause());
			}
		}
		timer.cancel();
		super.onDestroy();
	}

	@Override
	// 按返回键回到首页
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;

		// Back goes to HomeView instead of finishing this screen. Returning true stops the default
		// back handling, so the trip keeps recording.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			if (play == 1) {
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onPictureChange(String path) {
		// Records a photo found by LocationService as a moment only when a trip exists, the trip
		// is not paused, the file is under /mnt/sdcard/DCIM/, and the camera was not opened from
		// this screen. Configs.backendpath skips a repeat report of the same file.
		if (path != null && Configs.tripid != null && Configs.check == 0
				&& path.indexOf("/mnt/sdcard/DCIM/") > -1 && Configs.camerafrom != 1) {
			// 入库
			if (Configs.backendpath == null) {
				recordphotoformbackend(path);
			} else {
				if (!Configs.backendpath.equals(path)) {
					recordphotoformbackend(path);
				}
			}
		}
	}

	@Override
	public void onFetchPlaceError(long id, String data) {
	}

	@Override
	public void onFetchPlaceSuccess(PlaceBean place) {
		if (place != null) {
			// The readable place is province, prefecture and street joined with no separator. The
			// first one seen becomes the trip's start place and is not overwritten afterwards.
			Configs.locstr = place.getProvince() + place.getPrefecture() + place.getStreet();
			if (Configs.startlocstr == null) {
				Configs.startlocstr = place.getProvince() + place.getPrefecture() + place.getStreet();
			}
		} else {
			Configs.locstr = null;
		}
	}

	@Override
	public void onCurrentLocation(final Location location) {
		if (Configs.tripid != null) {
			if (location != null) {
				// Only GPS-provider fixes for a running, unpaused trip are used. Each fix also
				// starts a reverse-geocode lookup and resets LocationService.DURATION to 2000 ms
				// before caiyangpinglu may retune it.
				if (location.getProvider().equals("gps")) {
					if (Configs.check != 1) {
						// 反查地址
						PlaceService service = new PlaceService(this, location);
						service.setPlaceListener(this);
						service.start();

						LocationService.DURATION = 2000;
						// The offset table is keyed by coordinates rounded to one decimal.
						// Locale.US keeps the decimal separator a dot so Float.parseFloat works.
						// For example, 116.43 becomes "116.4".
						String rlons = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US))
								.format(location.getLongitude());
						String rlats = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US))
								.format(location.getLatitude());
						double rlon = 0.0;
						double rlat = 0.0;
						if (database != null) {
							Offset offsets = CorrdinateHelper.Correctoffset(Float.parseFloat(rlons),
									Float.parseFloat(rlats), database);
							if (offsets != null) {
								double[] ps = CorrdinateHelper.adjustLatLng(offsets.offset2, offsets.offset1,
										location.getLatitude(), location.getLongitude());
								rlat = ps[0];
								rlon = ps[1];
								tomap(rlat, rlon, location);
							} else {
								// With no offset row, or with no database, fixed constants are
								// added to the raw longitude and latitude instead.
								rlon = location.getLongitude() + 0.005541;
								rlat = location.getLatitude() + 0.000373;
								tomap(rlat, rlon, location);
							}
						} else {
							rlon = location.getLongitude() + 0.005541;
							rlat = location.getLatitude() + 0.000373;
							tomap(rlat, rlon, location);
						}
					}
				}
			}
		}

	}

	private void initData() {

		// Locus rows live in a table named "T" plus the trip id, the same name used by
		// insertTripLocus and createtripLocustbale.
		tripLocus = db.queryAllTripLocusData("T" + Configs.tripid);
		moments = db.queryAllMomentData(Configs.tripid);

		currentpath = StringUtil.getcurrentpath(tripLocus);
		currenttripmomentlist = StringUtil.getmomentpath(moments);
		if (currentpath != null && currentpath.size() > 0) {
			if (beanList.size() > 0) {
				beanList.clear();
			}
			if (geoPointList.size() > 0) {
				geoPointList.clear();
			}
			for (int i = 0; i < currentpath.size(); i++) {
				String[] p = null;
				// Each path entry is comma-separated. The first field becomes the longitude and
				// the second the latitude of the GeoPoint. A third field equal to 1 means the
				// point is used unconverted. Entries whose first two fields are the text "null"
				// are skipped.
				p = currentpath.get(i).toString().split(",");
				double lat = 0.0;
				double loc = 0.0;
				double draw = 0;
				if (!p[0].toString().equals("null") && !p[1].toString().equals("null")) {
					lat = Double.parseDouble(p[0].toString());
					loc = Double.parseDouble(p[1].toString());
					if (p.length > 2) {
						draw = Double.parseDouble(p[2].toString());
					}

					GeoPoint gpoint = null;
					// GeoPoint takes latitude then longitude in millionths of a degree. For
					// example, 39.9 becomes 39900000.
					gpoint = new GeoPoint((int) (loc * 1E6), (int) (lat * 1E6));
					// A single point gets the current-location marker and centres the map on it.
					// With more points, the first gets the start marker and the last gets the
					// location marker and the centre. Middle points only join the line.
					if (currentpath.size() == 1) {
						if (draw == 1) {
							mapController.setCenter(gpoint);
							mapController.animateTo(gpoint);
							Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
									R.drawable.location, 1);
							NodeInfo bean = new NodeInfo();
							bean.setGeoPoint(gpoint);
							bean.setNodeMarker(new BitmapDrawable(bitmap));
							bean.setMyLocation(true);
							beanList.add(bean);
						} else {
							gpoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
							mapController.setCenter(gpoint);
							mapController.animateTo(gpoint);
							Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
									R.drawable.location, 1);
							NodeInfo bean = new NodeInfo();
							bean.setGeoPoint(gpoint);
							bean.setNodeMarker(new BitmapDrawable(bitmap));
							bean.setMyLocation(true);
							beanList.add(bean);
						}
					} else {
						if (i == 0) {
							if (draw == 1) {
								Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
										R.drawable.map_start, 1);
								NodeInfo bean = new NodeInfo();
								bean.setGeoPoint(gpoint);
								bean.setNodeMarker(new BitmapDrawable(bitmap));
								bean.setMyLocation(true);
								beanList.add(bean);
							} else {
								gpoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
								Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
										R.drawable.map_start, 1);
								NodeInfo bean = new NodeInfo();
								bean.setGeoPoint(gpoint);
								bean.setNodeMarker(new BitmapDrawable(bitmap));
								bean.setMyLocation(true);
								beanList.add(bean);
							}
						} else if (i == currentpath.size() - 1) {
							gpoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
							mapController.setCenter(gpoint);
							mapController.animateTo(gpoint);
							Bitmap bitmap = ImageUtil.getBestBitmap(getApplicationContext(),
									R.drawable.location, 1);
							NodeInfo bean = new NodeInfo();
							bean.setGeoPoint(gpoint);
							bean.setNodeMarker(new BitmapDrawable(bitmap));
							bean.setMyLocation(true);
							beanList.add(bean);
						} else {
							gpoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
						}
					}
					geoPointList.add(gpoint);
				}
			}
		}

		if (currenttripmomentlist != null && currenttripmomentlist.size() > 0) {
			Moment moment = null;
			for (int k = 0; k < currenttripmomentlist.size(); k++) {
				moment = currenttripmomentlist.get(k);
				String s = moment.coordinate;
				if (s != null) {
					String[] p = s.split(",");
					double lat = Double.parseDouble(p[0].toString());
					double loc = Double.parseDouble(p[1].toString());
					double draw = 0;
					if (p.length == 3) {
						draw = Double.parseDouble(p[2].toString());
					}
					GeoPoint gpoint = null;
					// Moment coordinates follow the same "lon,lat,flag" layout. They are converted
					// from GCJ to Baidu coordinates unless the third field is exactly 1.
					gpoint = new GeoPoint((int) (loc * 1E6), (int) (lat * 1E6));
					if (draw != 1) {
						gpoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(gpoint));
					}
					NodeInfo bean = new NodeInfo();
					bean.setGeoPoint(gpoint);
					// The mark selects the marker icon. 0 is photo, 1 message, 2 call, 3 voice, 4
					// words and 5 feeling. Any other value falls back to the photo icon.
					if (moment.mark.equals("0")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_photo, 1));
					} else if (moment.mark.equals("1")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_message, 1));
					} else if (moment.mark.equals("2")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_call, 1));
					} else if (moment.mark.equals("3")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_voice, 1));
					} else if (moment.mark.equals("4")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_words, 1));
					} else if (moment.mark.equals("5")) {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_feeling, 1));
					} else {
						bean.setThumbIcon(ImageUtil.getBestBitmap(getApplicationContext(),
								R.drawable.location_photo, 1));
					}
					beanList.add(bean);
				}
			}

		}

		// All overlays are removed and rebuilt from scratch on every call, so the track line
		// always comes first. The marker overlay is added only when there are markers.
		mapview.getOverlays().clear();
		myOverlay = new LineOverlay(geoPointList);
		myOverlay.setPathWidth(5);
		mapview.getOverlays().add(myOverlay);

		if (beanList != null && beanList.size() > 0) {
			sOverlay = new SmartOverlay(getApplicationContext(), null, beanList);
			sOverlay.setOnOverlayClickListener(this);
			for (int i = 0; i < beanList.size(); i++) {
				OverlayItem overlayitem = new OverlayItem(beanList.get(i).getGeoPoint(), "", "");
				sOverlay.addOverlay(overlayitem);
			}
			mapview.getOverlays().add(sOverlay);
		}
	}

	@Override
	public void onOverlayClick(GeoPoint p, int position) {
		// Needs more than one marker. The start and location markers come before the moment
		// markers, so positions past them are shifted down by their count to give the list row.
		if (beanList != null && beanList.size() > 1) {
			int check = 0;
			// marks is the number of path markers. For example, with 2 path markers and 3 moments,
			// marks is 2 and marker 3 opens row 1. Positions up to marks open row 0.
			int marks = beanList.size() - currenttripmomentlist.size();
			if (position > marks) {
				check = position - marks;
			}
			gotoseethis(1, check);
		}
	}

	/**
	 * 封装moment数据
	 */
	public void momentservice(String path, String audiopath, int flag, int type, String loc, String lat) {
		Moment moment = new Moment();
		String paths = null;

		// Flag 1 stores a fixed text moment (mark 4). Flag 5 stores a mood moment (mark 5). Flag 4
		// stores a SayView result. Any other flag stores a photo and/or audio moment. Every branch
		// sets the trip id, a momentid of device id plus timestamp, the place, the coordinate and
		// the speed, inserts the row, and increments Configs.countstr.
		if (flag == 1) {
			moment.pic = null;
			moment.audio = null;
			moment.tid = Configs.tripid;
			moment.momentid = mid + TimeUtil.getdatatime();
			if (Configs.locstr == null) {
				moment.title = TimeUtil.gettime();
				if (Configs.loc != null && Configs.lat != null) {
					moment.linkedplace = Configs.loc + "," + Configs.lat;
				} else {
					moment.linkedplace = this.getResources().getString(R.string.unknow);
				}
			} else {
				moment.title = TimeUtil.gettime();
				moment.linkedplace = Configs.locstr;
			}

			if (Configs.loc != null && Configs.lat != null) {
				// The third coordinate field records Configs.removefirst. tomap rewrites moment
				// coordinates through updateMomentpointData when that first point is replaced.
				moment.coordinate = Configs.loc + "," + Configs.lat + "," + Configs.removefirst;
			} else {
				moment.coordinate = "0,0," + Configs.removefirst;
			}
			moment.speed = Configs.speed + "";
			moment.mark = "4";
			moment.momentmark = "0";
			moment.pictype = type;
			moment.createtime = TimeUtil.gettime();
			moment.describe = this.getResources().getString(R.string.st2);
			db.insertMoment(moment);
			Configs.countstr = Configs.countstr + 1;

		} else if (flag == 5) {
			// The mood index path is a single character, so the length check keeps it as pic. The
			// adapter later reads that as a mood index. Longer paths are scaled into the photo
			// folder.
			if (path != null && !path.equals("")) {
				if (path.length() > 1) {
					paths = FileUtils.zoomImageMpath(path, systemInfos[0].active);
					if (paths != null) {
						moment.pic = paths;
						Configs.picpath = paths;
						if (Configs.tripicon == null) {
							Configs.tripicon = paths;
						}
					} else {
						moment.pic = null;
					}
				} else {
					moment.pic = path;
				}
			}

			if (Configs.tripicon == null) {
				Configs.tripicon = moment.pic;
			}

			moment.mark = "5";
			moment.audio = null;
			moment.tid = Configs.tripid;
			moment.momentid = mid + TimeUtil.getdatatime();
			if (Configs.locstr == null) {
				moment.title = TimeUtil.gettime();
				if (Configs.loc != null && Configs.lat != null) {
					moment.linkedplace = Configs.loc + "," + Configs.lat;
				} else {
					moment.linkedplace = this.getResources().getString(R.string.unknow);
				}
			} else {
				moment.title = TimeUtil.gettime();
				moment.linkedplace = Configs.locstr;
			}

			// path must be a number from 0 to 9 here, because it indexes the ten-entry textstr.
			int p = Integer.parseInt(path);
			moment.describe = textstr[p];
			if (Configs.loc != null && Configs.lat != null) {
				moment.coordinate = Configs.loc + "," + Configs.lat + "," + Configs.removefirst;
			} else {
				moment.coordinate = "0,0," + Configs.removefirst;
			}

			moment.speed = Configs.speed + "";
			moment.momentmark = "0";
			moment.pictype = type;
			moment.createtime = TimeUtil.gettime();
			db.insertMoment(moment);
			Configs.countstr = Configs.countstr + 1;
			Configs.pictime = Configs.pictime + 1;
			Configs.camerafrom = 0;

		} else if (flag == 4) {
			if (path != null && !path.equals("")) {
				paths = FileUtils.zoomImageMpath(path,
						systemInfos[0].active);
				if (paths != null) {
					moment.pic = paths;
					Configs.picpath = paths;
					if (Configs.tripicon == null) {
						Configs.tripicon = paths;
					}
				} else {
					moment.pic = null;
				}
			} else {
				moment.pic = null;
			}
			moment.tid = Configs.tripid;
			moment.momentid = mid + TimeUtil.getdatatime();
			if (Configs.locstr == null) {
				moment.title = TimeUtil.gettime();
				if (loc != null && lat != null) {
					moment.linkedplace = loc + "," + lat;
				} else {
					moment.linkedplace = this.getResources().getString(
							R.string.unknow);
				}

			} else {
				moment.title = TimeUtil.gettime();
				moment.linkedplace = Configs.locstr;
			}
			if (loc != null && lat != null) {
				moment.coordinate = loc + "," + lat + "," + Configs.removefirst;
			} else {
				moment.coordinate = "0,0," + Configs.removefirst;
			}

			moment.speed = Configs.speed + "";
			// Later checks override earlier ones. Text gives mark 4, audio gives 3, and a picture
			// gives 0. A moment with a picture and audio is therefore marked as a photo.
			if (content != null && !content.equals("")) {
				moment.mark = "4";
				moment.describe = content;
			}

			if (audiopath != null && !audiopath.equals("")) {
				moment.mark = "3";
				moment.momentmark = Configs.recordtime + "";
				moment.audio = audiopath;
			} else {
				moment.momentmark = "0";
				moment.audio = null;
			}

			if (path != null && !path.equals("")) {
				moment.mark = "0";
			}
			moment.createtime = TimeUtil.gettime();
			moment.pictype = type;
			db.insertMoment(moment);
			Configs.countstr = Configs.countstr + 1;
			Configs.camerafrom = 0;
		} else {
			if (path != null && !path.equals("")) {
				paths = FileUtils.zoomImageMpath(path, systemInfos[0].active);
				if (paths != null) {
					moment.pic = paths;
					Configs.picpath = paths;
					if (Configs.tripicon == null) {
						Configs.tripicon = paths;
					}
				} else {
					moment.pic = null;
				}
				moment.mark = "0";
			} else {
				moment.pic = null;
				moment.mark = "0";
			}
			// An audio path, when present, overrides the photo mark with 3.
			if (audiopath != null) {
				moment.audio = audiopath;
				moment.mark = "3";
			} else {
				moment.audio = null;
			}

			moment.tid = Configs.tripid;
			moment.momentid = mid + TimeUtil.getdatatime();
			if (Configs.locstr == null) {
				moment.title = TimeUtil.gettime();
				if (Configs.loc != null && Configs.lat != null) {
					moment.linkedplace = Configs.loc + "," + Configs.lat;
				} else {
					moment.linkedplace = this.getResources().getString(
							R.string.unknow);
				}
			} else {
				moment.title = TimeUtil.gettime();
				moment.linkedplace = Configs.locstr;
			}
			if (Configs.loc != null && Configs.lat != null) {
				moment.coordinate = Configs.loc + "," + Configs.lat + ","
						+ Configs.removefirst;
			} else {
				moment.coordinate = "0,0," + Configs.removefirst;
			}
			moment.speed = Configs.speed + "";
			moment.momentmark = "0";
			moment.pictype = type;
			moment.createtime = TimeUtil.gettime();
			db.insertMoment(moment);
			Configs.countstr = Configs.countstr + 1;
			Configs.pictime = Configs.pictime + 1;
			Configs.camerafrom = 0;
		}

	}

	public void overtrip() {
		// Keeps the id in temptripid so callers can still pass it on after tripid is cleared. It
		// then resets every trip counter in Configs, stops LocationService and cancels the timer.
		// A cancelled java.util.Timer throws IllegalStateException if scheduled again.
		Configs.temptripid = Configs.tripid;
		Configs.startlocstr = null;
		Configs.tripid = null;
		Configs.cell = 0;
		Configs.time = 0;
		Configs.lengthstr = 0;
		Configs.lengthstrs = 0;
		Configs.countstr = 0;
		Configs.coordate = null;
		Configs.speed = 0.0;
		Configs.loc = null;
		Configs.lat = null;
		Configs.minute = 0;
		Configs.tripicon = null;
		Configs.calltime = 0;
		Configs.mestime = 0;
		Configs.pictime = 0;
		Configs.mapcheckmenu = -1;
		Configs.camerafrom = 0;
		Configs.voicePath = null;
		Configs.current = -1;
		Configs.check = 0;
		Configs.goon = 0;
		Configs.showflow = 0;
		Intent locationservice = new Intent(this, LocationService.class);
		stopService(locationservice);
		timer.cancel();
	}

	public void initinserttrip(int flag) {
		Trip trip = new Trip();
		// Flag 0 inserts a new trip row. Other flags update the existing one, with check set to 1
		// for flag 1 (from OverthisTrip), 2 for flag 3 (when pausing) and 0 for flag 2 (every
		// other save).
		if (flag == 0) { // 用于插入新数据
			trip.tripid = Configs.tripid;

			if (Configs.startlocstr == null) {
				if (Configs.locstr == null) {
					trip.title = TimeUtil.gettime();
					trip.coordinate = Configs.coordate;
				} else if (Configs.locstr.equals(this.getResources().getString(R.string.unknow))) {
					trip.title = TimeUtil.gettime();
					trip.coordinate = Configs.coordate;
				} else {
					// The title is the place plus characters 6 to 9 of the current time string. A
					// missing place, or the unknown-place text, gives the full time instead.
					trip.title = Configs.locstr + "-" + TimeUtil.gettime().substring(6, 10);
					trip.coordinate = Configs.coordate;
				}
			} else {
				trip.title = Configs.startlocstr + "-"
						+ Configs.starttriptime.substring(6, 10);
				trip.coordinate = Configs.coordate;
			}

			if (Configs.tripicon != null) {
				trip.s_DefaultImage = Configs.tripicon;
			}
			SharedPreferences sharedata = getSharedPreferences("data", 0);
			int data = sharedata.getInt("typevalue", 0);
			trip.catalog = data + "";
			trip.triptime = Configs.minute + "";
			trip.check = 0;
			trip.triplength = Configs.lengthstrs + "";
			trip.momentcount = Configs.countstr;
			trip.createtime = Configs.starttriptime;
			trip.picmomentcount = Configs.pictime + "";
			trip.messagemomentcount = Configs.mestime + "";
			trip.callmomentcount = Configs.calltime + "";
			db.startinsertTrip(trip);

		} else {
			trip.tripid = Configs.tripid;
			trip.coordinate = Configs.coordate;
			if (Configs.tripicon != null) {
				// Only the file name of the trip icon is kept and re-rooted under
				// FileUtils.PhotoStorageDir. For example, "/x/y/a.jpg" becomes PhotoStorageDir +
				// "a.jpg".
				String paths = Configs.tripicon.substring(Configs.tripicon.lastIndexOf("/") + 1,
						Configs.tripicon.length());
				trip.s_DefaultImage = FileUtils.PhotoStorageDir + paths;
			}
			trip.catalog = "0";
			trip.triptime = Configs.minute + "";

			if (flag == 1) {
				trip.check = 1;
			} else if (flag == 2) {
				trip.check = 0;
			} else if (flag == 3) {
				trip.check = 2;
			}
			trip.triplength = Configs.lengthstrs + "";
			trip.momentcount = Configs.countstr;
			trip.modifytime = TimeUtil.gettime();
			trip.createtime = Configs.starttriptime;
			trip.picmomentcount = Configs.pictime + "";
			trip.messagemomentcount = Configs.mestime + "";
			trip.callmomentcount = Configs.calltime + "";
			db.updatestarttrip(trip);

		}
	}

	private CorrdinateHelper corrdinatedb = null;

	/**
	 * 坐标回传地图显示
	 */
	public void tomap(double rlat, double rlon, Location location) {
		// Times here are in tenths of a second (milliseconds / 100). The first call sets the
		// reference time that later speed checks measure from.
		if (oldpointersecond == 0) {
			oldpointersecond = System.currentTimeMillis() / 100;
		}

		// First fix of the trip. It is stored without any plausibility check, becomes the current
		// position and the first track point, and starts the sampling window.
		if (Configs.loc == null && Configs.lat == null) {
			Configs.gpsprovider = 0;
			String loc = rlon + "," + rlat + "," + location.getAltitude();
			String rlon1 = String.valueOf(rlon);
			String rlat1 = String.valueOf(rlat);
			// Coordinate strings are cut to eight characters for Configs.coordate. For example,
			// "116.40739812" becomes "116.4073".
			if (rlon1.length() >= 8) {
				rlon1 = rlon1.substring(0, 8);
			}
			if (rlat1.length() >= 8) {
				rlat1 = rlat1.substring(0, 8);
			}

			String loc1 = rlon1 + "," + rlat1;
			Configs.coordate = loc1;
			Configs.speed = location.getSpeed();
			Configs.loc = rlon + "";
			Configs.lat = rlat + "";

			String bugloc = location.getLongitude() + " , " + location.getLatitude() + " ,"
					+ location.getSpeed() + "," + System.currentTimeMillis() / 100 + " # right gps show to map";
			LogDebug.LOG_FILE = "/sdcard/iTuji/Log/tomap" + Configs.tripid + ".txt";
			LogDebug.f(bugloc);
			db.insertTripLocus("T" + Configs.tripid, Configs.tripid, loc,
					TimeUtil.gettime());
			initData();
			// 采样评率计算
			caiyangpinglu(rlon, rlat, location.getAltitude());

		} else {
			// When the first point was set aside and the path still has only that point, the whole
			// locus table is cleared and reseeded with this fix. Existing moments are moved to it,
			// and the flag is cleared in preferences.
			if (Configs.removefirst == 1 && currentpath.size() == 1) {
				// 第一个点已被清除，用当前点更新数据
				SharedPreferences sharedata = getSharedPreferences("data", 0);
				SharedPreferences.Editor mesdatas = sharedata.edit();
				mesdatas.putInt("removefirst", 0);
				mesdatas.commit();

				Configs.removefirst = 0;

				Configs.gpsprovider = 0;
				String loc = rlon + "," + rlat + "," + location.getAltitude();
				String rlon1 = String.valueOf(rlon);
				String rlat1 = String.valueOf(rlat);
				if (rlon1.length() >= 8) {
					rlon1 = rlon1.substring(0, 8);
				}
				if (rlat1.length() >= 8) {
					rlat1 = rlat1.substring(0, 8);
				}

				String loc1 = rlon1 + "," + rlat1 + "," + Configs.removefirst;
				Configs.coordate = loc1;
				Configs.speed = location.getSpeed();
				Configs.loc = rlon + "";
				Configs.lat = rlat + "";

				String bugloc = location.getLongitude() + " , " + location.getLatitude() + " ,"
						+ location.getSpeed() + "," + System.currentTimeMillis() / 100
						+ " # right gps show to map";
				LogDebug.LOG_FILE = "/sdcard/iTuji/Log/tomap" + Configs.tripid + ".txt";
				LogDebug.f(bugloc);

				db.deleteTripLocus("T" + Configs.tripid, Configs.tripid);
				db.insertTripLocus("T" + Configs.tripid, Configs.tripid, loc,
						TimeUtil.gettime());
				db.updateMomentpointData(Configs.tripid, loc1);

				initData();
				// 采样评率计算
				caiyangpinglu(rlon, rlat, location.getAltitude());
			} else {
				// Later fixes are considered only when the device reports a positive speed and
				// CorrdinateHelper.movetonext accepts the new position.
				if (location.getSpeed() > 0) {
					newpointersecond = System.currentTimeMillis() / 100;
					loc1 = rlon + "";
					lat1 = rlat + "";
					boolean move = CorrdinateHelper.movetonext(loc1, lat1);
					if (move) {
						double dantance = CorrdinateHelper.getDistance(loc1, lat1);
						// Speed is distance per second. For example, a distance of 50 over 20
						// tenths gives 50 * 10 / 20 = 25, which is accepted. Above 30 the fix goes
						// to the recovery buffer. Zero or negative elapsed time gives speed 0, and
						// the fix is dropped.
						int stime = (int) (newpointersecond - oldpointersecond);
						double speed = 0.0;
						if (stime <= 0) {
							speed = 0;
						} else {
							speed = dantance * 10 / stime;
						}
						if (speed > 30) {
							putdataintobox(rlon, rlat, newpointersecond, location.getSpeed());
						} else {
							if (speed > 60 || speed <= 0) {

							} else {
								// A normal fix discards any partly filled recovery buffer, so only
								// an unbroken run of fast fixes can be recovered.
								if (recoverdata.size() < gpsnum) {
									recoverdata.clear();
								}
								oldpointersecond = newpointersecond;
								Configs.loc = loc1;
								Configs.lat = lat1;
								String newloc = loc1 + "," + lat1 + "," + location.getAltitude();

								if (loc1.length() >= 8) {
									loc1 = loc1.substring(0, 8);
								}
								if (lat1.length() >= 8) {
									lat1 = lat1.substring(0, 8);
								}

								String newloc1 = loc1 + "," + lat1;
								Configs.coordate = newloc1;
								Configs.speed = speed;

								String bugloc = "isright" + loc1 + "," + lat1 + "," + location.getSpeed()
										+ "," + newpointersecond + " ";
								LogDebug.LOG_FILE = "/sdcard/iTuji/Log/tomap" + Configs.tripid + ".txt";
								LogDebug.f(bugloc);

								db.insertTripLocus("T" + Configs.tripid,
										Configs.tripid, newloc, TimeUtil.gettime());

								// 采样评率计算
								caiyangpinglu(rlon, rlat, location.getAltitude());

								// The total distance is kept as a double in lengthstr, with its
								// truncated integer in lengthstrs for display and storage.
								if (Configs.lengthstr == 0) {
									int sa = (int) dantance;
									Configs.lengthstrs = sa;
									Configs.lengthstr = dantance;
								} else {
									double s = Configs.lengthstr + dantance;
									int sa = (int) s;
									Configs.lengthstrs = sa;
									Configs.lengthstr = s;
								}

								lenthstr.setText(this.getResources().getString(R.string.yxz)
										+ Configs.lengthstrs + this.getResources().getString(R.string.mi));
								countstr.setText(this.getResources().getString(R.string.ll)
										+ Configs.countstr + this.getResources().getString(R.string.ci));

								initinserttrip(2);
								initData();
							}
						}
					}
				}
			}

		}
	}

	/**
	 * 视图弹出动画
	 */
	private void toggleComposerButtons() {
		// The menu is shown with an IN animation and hidden with an OUT animation. The toggle
		// button's background reflects the state.
		if (!areButtonsShowing) {
			showmenu = true;
			composerButtonsShowHideButton.setBackgroundResource(R.drawable.trip_btn_hover);
			composerButtonsWrapper.setVisibility(View.VISIBLE);
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN);
		} else {
			showmenu = false;
			composerButtonsShowHideButton.setBackgroundResource(R.drawable.trip_btn);
			composerButtonsWrapper.setVisibility(View.GONE);
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT);
		}

		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * 结束当前旅程
	 */
	public void OverthisTrip() {
		MobclickAgent.onEvent(StarttripView.this, "EndStrip");
		if (play == 1) {
			play = 0;
			porgesshandler.sendEmptyMessage(REMOVE);
		}
		if (showmenu) {
			toggleComposerButtons();
		}
		// The trip is saved as finished before overtrip clears Configs.tripid, because
		// initinserttrip reads that id.
		initinserttrip(1);

		SharedPreferences sharedata = StarttripView.this.getSharedPreferences("data", 0);
		SharedPreferences.Editor mesdatas = sharedata.edit();
		mesdatas.putInt("removefirst", 0);
		mesdatas.commit();

		timer.cancel();

		Configs.check = 0;
		Configs.camerafrom = 0;

		overtrip();

		if (LocationService.isRunning) {
			Intent locationservice = new Intent(this, LocationService.class);
			stopService(locationservice);
		}

		NotifyManager.cancelNotify(this, 221);

		Intent intent = new Intent(StarttripView.this, SaveView.class);

		Bundle bb = new Bundle();
		// temptripid still holds the id that overtrip cleared from tripid. SaveView receives it
		// under "tripid".
		bb.putString("tripid", Configs.temptripid);
		intent.putExtras(bb);

		startActivity(intent);
		this.finish();
	}

	/**
	 * 暂停或继续当前旅程
	 */
	public void PausethisTrip() {
		Configs.camerafrom = 0;

		if (play == 1) {
			play = 0;
			porgesshandler.sendEmptyMessage(REMOVE);
		}

		// Configs.check has already been flipped by the menu click, so 1 here means the trip has
		// just been paused.
		if (Configs.check == 1) {
			initinserttrip(3);
			hometitle.setText(this.getResources().getString(R.string.st3));
			if (LocationService.isRunning) {
				Intent locationservice = new Intent(this, LocationService.class);
				stopService(locationservice);
			}
		} else {
			hometitle.setText(this.getResources().getString(R.string.tjjxz));
			restartLocationService();
			initinserttrip(2);
		}
	}

	// 后台管理
	public void BackendServer() {
		if (play == 1) {
			play = 0;
			porgesshandler.sendEmptyMessage(REMOVE);
		}

		// While paused, the background option only shows a message and restores the menu icons.
		if (Configs.check == 1) {
			Toast.makeText(StarttripView.this, this.getResources().getString(R.string.st4),
					Toast.LENGTH_SHORT).show();
			reshUI();
		} else {
			if (showmenu) {
				toggleComposerButtons();
			}

			SharedPreferences sharedata = getSharedPreferences("data", 0);
			int rember = sharedata.getInt("backendset", 0);
			// The confirmation dialog appears until the user ticks its checkbox. That stores
			// backendset = 1 in preferences, and later calls go straight to gotoback.
			if (rember == 0) {

				LayoutInflater factory = LayoutInflater.from(getApplicationContext());
				final View headerView = factory.inflate(R.layout.backend, null);
				remember = (CheckBox) headerView.findViewById(R.id.rember);

				AlertDialog.Builder overApplication = new AlertDialog.Builder(StarttripView.this);
				overApplication.setTitle(R.string.tishi);
				overApplication.setView(headerView);

				overApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (remember.isChecked()) {
							SharedPreferences sharedata = getSharedPreferences("data", 0);
							SharedPreferences.Editor mesdatas = sharedata.edit();
							mesdatas.putInt("backendset", 1);
							mesdatas.commit();
						}

						gotoback();
					}
				});

				overApplication.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						reshUI();
						dialog.dismiss();
					}
				});
				overApplication.show();

			} else {
				gotoback();
			}

		}
	}

	public void reshUI() {
		if (Configs.check == 1) {
			// Button 1 shows the paused look (triphover[4]) while check is 1 and its pressed look
			// otherwise. The other three buttons revert to normal.
			composerButtonsWrapper.getChildAt(1).setBackgroundResource(triphover[4]);
		} else {
			composerButtonsWrapper.getChildAt(1).setBackgroundResource(triphover[1]);
		}
		composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
		composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
		composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
	}

	public void exit() {
		Configs.check = 0;
		this.finish();
	}

	private void playrecord(String voicePath, final ImageView audioimg, final ProgressBar sb, TextView audiodes,
			final RelativeLayout noplayout, final RelativeLayout loplayout) {
		// The row's progress bar is kept in this.sb so porgesshandler updates the bar of the row
		// that started playback.
		if (this.sb != null) {
			this.sb = null;
		}
		this.sb = sb;
		sb.setProgress(0);
		mediaPlayer = new MediaPlayer();
		porgesshandler.removeMessages(1);
		// Progress updates are restarted before playback begins. Any earlier update loop is
		// removed first so only one loop runs.
		porgesshandler.sendEmptyMessage(1);
		try {
			mediaPlayer.setDataSource(voicePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioimg.setImageResource(R.drawable.play_start);
					play = 0;
					click = 0;
					porgesshandler.removeMessages(1);
					sb.setProgress(100);
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					audioimg.setImageResource(R.drawable.play_start);
					play = 0;
					click = 0;
					porgesshandler.removeMessages(1);
					mediaPlayer.release();
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void stoprecord() {

		if (mediaPlayer != null) {
			// Stops the player without releasing it. playrecord creates a new MediaPlayer on the
			// next play.
			mediaPlayer.stop();
		}

	}

	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// Only the "homekey" reason counts. Configs.home stays 1 until onCreate or
				// onResume resets it, so repeated Home presses show the toast once.
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					if (Configs.home == 0) {
						Configs.home = 1;
						Configs.current = -1;
						MobclickAgent.onEvent(StarttripView.this, "EasyPhoto");
						Configs.backend = 1;
						Configs.camerafrom = 0;

						TextView text = new TextView(StarttripView.this);
						Toast toast = new Toast(StarttripView.this);
						text.setBackgroundColor(Color.parseColor("#aa000000"));
						text.setTextColor(Color.parseColor("#ffffff"));
						text.setTextSize(14);
						text.setGravity(Gravity.CENTER);
						text.setPadding(135, 0, 130, 0);
						text.setText(getString(R.string.showinfotomain));
						toast.setView(text);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
				}
			}
		}
	};

	public int checkFile(String path) {
		File imageFile = new File(path);
		int exist = 1;
		// Returns 1 when the file exists and 0 otherwise. Callers compare against 1.
		if (!imageFile.exists()) {
			exist = 0;
		}
		return exist;
	}

	/**
	 * 菜单
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key shows or hides the composer buttons instead of an options menu.
		toggleComposerButtons();
		return true;
	}

	/**
	 * 恢复缺失轨迹点
	 */
	public int RecoverGPSdata(List<RecoverGPS> data) {
		// Counts consecutive pairs whose speed lies in (0, 30], using the same tenths-of-second
		// formula as tomap. For 10 points there are 9 pairs. The distances of good pairs are
		// summed into recoverdiatance for revocerdatatomap.
		int right = 0;
		recoverdiatance = 0;
		int l = data.size();
		for (int i = 0; i < l; i++) {
			if (i < l - 1) {
				double dantance = CorrdinateHelper.getDistance(data.get(i).loc, data.get(i).lat,
						data.get(i + 1).loc, data.get(i + 1).lat);
				int stime = (int) (data.get(i + 1).stime - data.get(i).stime);
				double speed = 0.0;
				if (stime <= 0) {
					speed = 0;
				} else {
					speed = dantance * 10 / stime;
				}
				if (speed > 30 || speed <= 0) {
				} else {
					right = right + 1;
					recoverdiatance = recoverdiatance + dantance;
				}
			}
		}
		return right;
	}

	public void revocerdatatomap(List<RecoverGPS> data, double dantance) {
		int l = data.size();
		for (int i = 0; i < l; i++) {
			// Every buffered point is written as a track point with flag 0. The last one also
			// resets Configs.loc and lat and leaves its string in Configs.coordate.
			if (i == l - 1) {
				Configs.loc = loc1;
				Configs.lat = lat1;
				String newloc = data.get(i).loc + "," + data.get(i).lat + ",0";
				Configs.coordate = newloc;
				db.insertTripLocus("T" + Configs.tripid, Configs.tripid,
						newloc, TimeUtil.gettime());
			} else {
				String newloc = data.get(i).loc + "," + data.get(i).lat + ",0";
				Configs.coordate = newloc;
				db.insertTripLocus("T" + Configs.tripid, Configs.tripid,
						newloc, TimeUtil.gettime());
			}
			String bugloc = "recover" + data.get(i).loc + "," + data.get(i).lat + "," + data.get(i).speed
					+ "," + data.get(i).stime + " ";
			LogDebug.LOG_FILE = "/sdcard/iTuji/Log/tomap" + Configs.tripid + ".txt";
			LogDebug.f(bugloc);
		}

		// The recovered distance is added to the trip total in the same way as in tomap. The trip
		// is then saved and the map redrawn.
		if (Configs.lengthstr == 0) {
			int sa = (int) dantance;
			Configs.lengthstrs = sa;
			Configs.lengthstr = dantance;
		} else {
			double s = Configs.lengthstr + dantance;
			int sa = (int) s;
			Configs.lengthstrs = sa;
			Configs.lengthstr = s;
		}
		lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
				+ this.getResources().getString(R.string.mi));
		countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
				+ this.getResources().getString(R.string.ci));
		initinserttrip(2);
		initData();
	}

	public void putdataintobox(double rlon, double rlat, long stime, double speed) {
		// Collects rejected fast fixes. Once 10 are held and all 9 pairs pass RecoverGPSdata, they
		// are written to the track and the buffer empties. A full buffer that fails drops its
		// oldest point and appends the new one, making a sliding window.
		if (recoverdata.size() < gpsnum) {
			RecoverGPS recovergps = new RecoverGPS();
			recovergps.loc = rlon;
			recovergps.lat = rlat;
			recovergps.stime = stime;
			recovergps.speed = speed;
			recoverdata.add(recovergps);
			if (recoverdata.size() == gpsnum) {
				int right = RecoverGPSdata(recoverdata);
				if (right == rightgps) {
					// 情况恢复
					revocerdatatomap(recoverdata, recoverdiatance);
					recoverdata.clear();
				}
			}
		} else {
			int right = RecoverGPSdata(recoverdata);
			if (right == rightgps) {
				// 情况恢复
				revocerdatatomap(recoverdata, recoverdiatance);
				recoverdata.clear();
			} else {
				recoverdata.remove(0);
				RecoverGPS recovergps = new RecoverGPS();
				recovergps.loc = rlon;
				recovergps.lat = rlat;
				recovergps.stime = newpointersecond;
				recoverdata.add(recovergps);
			}
		}
	}

	public void caiyangpinglu(double rlon, double rlat, double altitude) {
		// Recomputes the GPS interval from the last four accepted fixes.
		// CorrdinateHelper.getallDistance returns "distance#time", and the interval is time * 10 /
		// distance seconds, clamped to 1 to 5.
		long s1 = System.currentTimeMillis() / 100;
		String ratestr = rlon + "," + rlat + "," + altitude + "," + s1;

		if (rate.size() < 4) {
			rate.add(ratestr);
			if (rate.size() == 4) {
				String res = CorrdinateHelper.getallDistance(rate);
				if (res != null) {
					String[] str = res.split("#");
					float distance = Float.parseFloat(str[0]);
					int offsettime = Integer.parseInt(str[1]);
					int d = 5000;
					int sp = 5;

					if (distance > 0) {
						// For example, time 60 over distance 200 gives 3, so 3000 ms. Over
						// distance 20 it gives 30, clamped to 5000 ms. Over 1000 it gives 0, which
						// becomes 1000 ms. A zero distance keeps 5000 ms.
						d = (int) (offsettime * 10 / distance);
						if (d == 0) {
							sp = 1;
						} else if (d > 5) {
							sp = 5;
						} else {
							sp = d;
						}
					}

					if (LocationService.DURATION != (sp * 1000)) {
						LocationService.DURATION = sp * 1000;
					}
				}
			}
		} else {
			// After the first four samples the window slides: the oldest entry is removed and the
			// new one appended, so the size stays at 4.
			rate.remove(0);
			rate.add(ratestr);
			if (rate.size() == 4) {
				String res = CorrdinateHelper.getallDistance(rate);
				if (res != null) {
					String[] str = res.split("#");
					float distance = Float.parseFloat(str[0]);
					int offsettime = Integer.parseInt(str[1]);

					int d = 5000;
					int sp = 5;

					if (distance > 0) {
						d = (int) (offsettime * 10 / distance);
						if (d == 0) {
							sp = 1;
						} else if (d > 5) {
							sp = 5;
						} else {
							sp = d;
						}
					}

					if (LocationService.DURATION != (sp * 1000)) {
						LocationService.DURATION = sp * 1000;
					}
				}
			}
		}
	}

	public void recordphotoformbackend(String path) {
		Configs.backendpath = path;
		if (path.indexOf("file:") > -1) {
			path = path.substring(7, path.length());
		}
		FileUtils.transferphoto(StarttripView.this, path);
		momentservice(path, null, 0, 0, null, null);
		lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
				+ this.getResources().getString(R.string.mi));
		countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
				+ this.getResources().getString(R.string.ci));

		// While the app is in the background, notification 221 is refreshed with the new distance
		// and moment count.
		if (Configs.backend == 1) {
			// 通知栏显示旅程信息
			NotifyManager.showNotify(StarttripView.this, StarttripView.class,
					Notification.FLAG_AUTO_CANCEL, R.drawable.icon, 221,
					this.getResources().getString(R.string.app_name),
					this.getResources().getString(R.string.st1),
					this.getResources().getString(R.string.app_name) + this.getResources().getString(R.string.yxz)
							+ Configs.lengthstrs + this.getResources().getString(R.string.mi)
							+ this.getResources().getString(R.string.ll) + Configs.countstr
							+ this.getResources().getString(R.string.ci));
		}

		initData();
		initinserttrip(2);
		if (show == 0) {
			moments = db.queryAllMomentData(Configs.tripid);
			if (moments != null && moments.length > 0) {
				listView.setAdapter(locallistAdapter);
				nonedata.setVisibility(View.GONE);
			} else {
				nonedata.setVisibility(View.VISIBLE);
			}
		}
	}

	private Trip[] datatrips;

	/**
	 * 初始化旅程数据
	 */
	public void initstarttrip(TelephonyManager tm) {
		// 继续未结束的旅程，没有的时候手动创建一条旅程
		if (Configs.tripid == null) {
			// With no trip in memory, the first unfinished trip in the database is resumed and any
			// others are ended. With none, a new trip is created. With a trip already in memory,
			// only the service and the timer restart.
			datatrips = db.querystartTripData();
			if (datatrips != null && datatrips.length > 0) {
				int l = datatrips.length;
				temptrips = datatrips[0];
				tripLocus = db.queryAllTripLocusData("T" + temptrips.tripid);
				moments = db.queryAllMomentData(temptrips.tripid);
				if (datatrips != null && l > 0) {
					for (int i = 1; i < l; i++) {
						db.overtrip(datatrips[i].tripid);
					}
				}
				db.goontrip(temptrips.tripid);
				Configs.tripid = temptrips.tripid;
				Configs.startlocstr = temptrips.coordinate;
				Configs.countstr = temptrips.momentcount;
				// Counters are restored from the stored strings. triplength is written from the
				// integer Configs.lengthstrs, so it parses as an int.
				Configs.lengthstrs = Integer.parseInt(temptrips.triplength);
				Configs.lengthstr = Double.parseDouble(temptrips.triplength);
				Configs.starttriptime = temptrips.createtime;
				Configs.time = Integer.parseInt(temptrips.triptime);
				Configs.pictime = Integer.parseInt(temptrips.picmomentcount);
				Configs.mestime = Integer.parseInt(temptrips.messagemomentcount);
				Configs.calltime = Integer.parseInt(temptrips.callmomentcount);
				if (temptrips.s_DefaultImage != null && !temptrips.s_DefaultImage.equals("")
						&& !temptrips.s_DefaultImage.equals("null")) {
					Configs.tripicon = temptrips.s_DefaultImage;
				}
				restartLocationService();
				times = Configs.time;
				timer.schedule(triptimerTask, 0, 1000);

			} else {
				// A new trip id is the device id plus a timestamp. Its locus table is "T" plus
				// that id.
				datatime = TimeUtil.getdatatime();
				Configs.starttriptime = TimeUtil.gettime();
				Configs.tripid = tm.getDeviceId() + datatime;
				String tablename = "T" + tm.getDeviceId() + datatime;
				db.createtripLocustbale(tablename);
				restartLocationService();
				timer.schedule(triptimerTask, 0, 1000);

				if (Configs.loc != null && Configs.lat != null) {
					String newloc;
					// If a position is already known, it seeds the track. The third field carries
					// removefirst so initData draws it unconverted when it is 1.
					if (Configs.removefirst == 1) {
						newloc = Configs.loc + "," + Configs.lat + ",1";
					} else {
						newloc = Configs.loc + "," + Configs.lat + ",0";
					}
					db.insertTripLocus("T" + Configs.tripid, Configs.tripid,
							newloc, TimeUtil.gettime());
				}

				initinserttrip(0);

			}
		} else {
			restartLocationService();
			times = Configs.time;
			timer.schedule(triptimerTask, 0, 1000);
		}

		lenthstr.setText(this.getResources().getString(R.string.yxz) + Configs.lengthstrs
				+ this.getResources().getString(R.string.mi));
		countstr.setText(this.getResources().getString(R.string.ll) + Configs.countstr
				+ this.getResources().getString(R.string.ci));

		initData();
	}

	// 定时器，每一秒触发一次
	private TimerTask triptimerTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread once a second. Paused trips do not advance. The elapsed
			// seconds are written to the database on each tick, and the text is handed to the
			// main-thread handler because views cannot be touched from this thread.
			if (Configs.check != 1) {
				times++;
				String timestr = TimeUtil.gettriptime(times);
				Configs.time = times;
				Configs.minute = times;
				db.updateTriptime(Configs.minute + "", Configs.tripid);
				Message msg = new Message();
				msg.obj = timestr;
				msg.what = 1;
				handler.sendMessageDelayed(msg, 0);
			}
		}
	};

	// 时间的转换跟显示
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				timestr.setText((String) msg.obj);
				// GPS watchdog. If no fix has arrived for STARTTIME * 300 seconds, for example 300
				// s when STARTTIME is 1, the service restarts. STARTTIME then steps 1, 2, 3, 4 and
				// back to 1. The restart resets GETGPSTIME to 0, which suspends the check until
				// the next fix.
				if (LocationService.GETGPSTIME > 0) {
					gpsisnotrunning = System.currentTimeMillis() / 1000 - LocationService.GETGPSTIME;
					if (gpsisnotrunning >= LocationService.STARTTIME * 300) {
						restartLocationService();
						if (LocationService.STARTTIME == 4) {
							LocationService.STARTTIME = 1;
						} else {
							LocationService.STARTTIME++;
						}
					}
				}
				break;
			}
		};
	};

	public void showListorMap(int flag) {
		// show is 0 for list and 1 for map. Flag 1 toggles between them. Any other flag reapplies
		// the current mode. The map manager is stopped whenever the list is shown and started when
		// the map is.
		if (show == 0) {
			if (flag == 1) {
				show = 1;
				try {
					BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
					if (app.mBMapMan == null) {
						app.mBMapMan = new BMapManager(getApplication());
						app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
					}
					app.mBMapMan.start();
				} catch (Exception e) {

				}
				if (Configs.showflow == 0) {
					saveflow.setVisibility(View.VISIBLE);
				} else {
					saveflow.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				nonedata.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				leftbut.setText(this.getResources().getString(R.string.list));
			} else {
				BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
				if (app.mBMapMan != null) {
					app.mBMapMan.stop();
				}
				saveflow.setVisibility(View.GONE);
				mapview.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				leftbut.setText(this.getResources().getString(R.string.map));
				moments = db.queryAllMomentData(Configs.tripid);
				if (moments != null && moments.length > 0) {
					listView.setAdapter(locallistAdapter);
					nonedata.setVisibility(View.GONE);
				} else {
					nonedata.setVisibility(View.VISIBLE);
				}
			}
		} else if (show == 1) {
			if (flag == 1) {
				show = 0;

				BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
				if (app.mBMapMan != null) {
					app.mBMapMan.stop();
				}
				saveflow.setVisibility(View.GONE);
				mapview.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				leftbut.setText(this.getResources().getString(R.string.map));
				moments = db.queryAllMomentData(Configs.tripid);
				if (moments != null && moments.length > 0) {
					listView.setAdapter(locallistAdapter);
					nonedata.setVisibility(View.GONE);
				} else {
					nonedata.setVisibility(View.VISIBLE);
				}
			} else {
				try {
					BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
					if (app.mBMapMan == null) {
						app.mBMapMan = new BMapManager(getApplication());
						app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
					}
					app.mBMapMan.start();
				} catch (Exception e) {

				}
				if (Configs.showflow == 0) {
					saveflow.setVisibility(View.VISIBLE);
				} else {
					saveflow.setVisibility(View.GONE);
				}
				mapview.setVisibility(View.VISIBLE);
				nonedata.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				leftbut.setText(this.getResources().getString(R.string.list));
			}
		}
	}

	public void gotoseethis(int flag, int check) {
		if (flag == 1) {
			show = 0;

			BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
			if (app.mBMapMan != null) {
				app.mBMapMan.stop();
			}
			saveflow.setVisibility(View.GONE);
			mapview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			leftbut.setText(this.getResources().getString(R.string.map));
			moments = db.queryAllMomentData(Configs.tripid);
			if (moments != null && moments.length > 0) {
				listView.setAdapter(locallistAdapter);
				// Scrolls to the row that onOverlayClick computed for the tapped marker.
				listView.setSelection(check);
				nonedata.setVisibility(View.GONE);
			} else {
				nonedata.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 重新启动LocationService
	 */
	public void restartLocationService() {
		Intent locationservice = new Intent(this, LocationService.class);
		// Stopping and starting again forces the service to restart. The interval goes back to
		// 1000 ms and the watchdog timestamp is cleared. The static listeners are registered again
		// so this instance receives the callbacks.
		if (LocationService.isRunning) {
			stopService(locationservice);
			startService(locationservice);
		} else {
			startService(locationservice);
		}
		LocationService.DURATION = 1 * 1000;
		LocationService.GETGPSTIME = 0;
		LocationService.setLocationListener(this);
		LocationService.setPictureChangeListener(this);
	}

	public void initLeftMenu() {
		composerButtonsWrapper = (ViewGroup) findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Configs.showflow = 1;
				saveflow.setVisibility(View.GONE);
				composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
				if (Configs.check == 1) {
					composerButtonsWrapper.getChildAt(1).setBackgroundResource(triphover[4]);
				} else {
					composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
				}
				composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
				composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
				toggleComposerButtons();
			}
		});

		// Button 0 sends the app to the background, 1 pauses or resumes, 2 ends the trip, and 3
		// opens ModeSetView. Configs.current remembers the last button pressed, and the
		// backgrounds mark it.
		for (int i = 0; i < 4; i++) {
			// Click listener to all the buttons in composerButtonsWrapper
			final int p = i;
			composerButtonsWrapper.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Configs.current = p;
					if (Configs.current == 0) {
						composerButtonsWrapper.getChildAt(0).setBackgroundResource(triphover[0]);
						if (Configs.check == 1) {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[4]);
						} else {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
						}
						composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
						composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
						BackendServer();
					} else if (Configs.current == 1) {
						// Flips the pause flag before PausethisTrip runs, which reads the new
						// value to decide whether to pause or resume.
						if (Configs.check == 0) {
							Configs.check = 1;
						} else {
							Configs.check = 0;
						}

						if (Configs.check == 1) {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(triphover[4]);
						} else {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
						}
						composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
						composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
						composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
						PausethisTrip();

					} else if (Configs.current == 2) {
						if (Configs.check == 1) {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[4]);
						} else {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
						}
						composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
						composerButtonsWrapper.getChildAt(2).setBackgroundResource(triphover[2]);
						composerButtonsWrapper.getChildAt(3).setBackgroundResource(tripset[3]);
						OverthisTrip();
					} else if (Configs.current == 3) {
						if (Configs.check == 1) {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[4]);
						} else {
							composerButtonsWrapper.getChildAt(1).setBackgroundResource(tripset[1]);
						}
						composerButtonsWrapper.getChildAt(0).setBackgroundResource(tripset[0]);
						composerButtonsWrapper.getChildAt(2).setBackgroundResource(tripset[2]);
						composerButtonsWrapper.getChildAt(3).setBackgroundResource(triphover[3]);
						Intent setIntent2 = new Intent(StarttripView.this, ModeSetView.class);
						startActivity(setIntent2);
						if (play == 1) {
							play = 0;
							porgesshandler.sendEmptyMessage(REMOVE);
						}
					}
				}
			});
		}
		composerButtonsShowHideButton.startAnimation(new ComposerButtonGrowAnimationIn(200));
	}

	public void gotoback() {
		Configs.home = 1;
		Configs.current = -1;
		MobclickAgent.onEvent(StarttripView.this, "EasyPhoto");
		// 通过隐式意图调用系统主页
		PackageManager pm = getPackageManager();
		// Finds the activity that handles the HOME category and launches it, which sends this task
		// to the background while the trip keeps running.
		ResolveInfo homeInfo = pm.resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
				0);

		ActivityInfo ai = homeInfo.activityInfo;
		Intent startIntent = new Intent(Intent.ACTION_MAIN);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startIntent);

		// Marks the app as backgrounded so new photo moments refresh notification 221. That
		// notification is shown here with the current distance and moment count.
		Configs.backend = 1;
		Configs.camerafrom = 0;
		// 通知栏显示旅程信息
		NotifyManager.showNotify(StarttripView.this, StarttripView.class,
				Notification.FLAG_AUTO_CANCEL, R.drawable.icon, 221,
				this.getResources().getString(R.string.app_name),
				this.getResources().getString(R.string.st1),
				this.getResources().getString(R.string.app_name) + this.getResources().getString(R.string.yxz)
						+ Configs.lengthstrs + this.getResources().getString(R.string.mi)
						+ this.getResources().getString(R.string.ll) + Configs.countstr
						+ this.getResources().getString(R.string.ci));
	}
}
