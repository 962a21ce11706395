/*
 * Shows a trip's moments as a list that can be swapped for a map of the trip route, and lets the
 * user play a moment's audio, open its comments, like it or open its detail screen. Moments are
 * copied from the shared Configs.moments at creation and replaced from a MOMENTLIST reply when
 * Configs.resh is 1 on resume. Every network reply arrives in onFinish and is dispatched by its
 * Type name. Audio playback is coordinated by the play and click flags, the single mediaPlayer
 * field and porgesshandler, which refreshes the progress bar and, on REMOVE, stops the player. The
 * map is built on the first switch to map mode from the '#'-separated Configs.paths and the
 * moments' coordinates.
 */
package com.sysazo.ituji.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.CommentInfo;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.MomentInfo;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.location.BMapApiDemoApp;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.track.LineOverlay;
import com.sysazo.ituji.track.NodeInfo;
import com.sysazo.ituji.track.SmartOverlay;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as its own overlay tap listener and HTTP callback, so marker taps arrive in onOverlayClick
 * and every request result arrives in onFinish.
 */
public class MomentView extends MapActivity implements
		SmartOverlay.OverlayClickListener, HttpCallback {
	private ListView listView;
	/**
	 * size tracks the first visible list row from the scroll listener; flag is 1 in list mode and
	 * 2 in map mode; tp is the row whose like request is pending, read back when the LIKE reply
	 * arrives.
	 */
	private int size = 0, flag = 1, tp = -1;
	private Button map;
	private Button goback;
	private Trip trip;
	/**
	 * Counts switches into map mode; while it is zero, the next switch builds the overlays, so
	 * they are created once per activity.
	 */
	private int time = 0;
	private MapView mapview;
	private MapController mapController;

	/**
	 * click and play are both 1 while a row's audio plays; each action that leaves or changes the
	 * list resets them to 0 and sends REMOVE to stop the player.
	 */
	private int click = 0;

	/**
	 * Route points in map coordinates, in path order, drawn as one line by LineOverlay.
	 */
	private List<GeoPoint> geoPointList = new ArrayList<GeoPoint>();
	/**
	 * Markers for SmartOverlay: the route start and end markers first, then one per moment with a
	 * coordinate; its indexes are the ones onOverlayClick receives.
	 */
	private List<NodeInfo> beanList = new ArrayList<NodeInfo>();
	private List<Integer> markmoments = new ArrayList<Integer>();// 每个瞬间标注对应的瞬间下标
	/**
	 * Entries split from Configs.paths; stays null when there are no paths.
	 */
	private Vector<String> momentpath = null;
	private int play = 0;
	private List<Moment> moments;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Local file of the audio most recently fetched by checkaudio, reused when the row's play
	 * image restarts playback.
	 */
	private String pubpath;

	/**
	 * Row last opened for comments, likes or details; onResume adds Configs.pl to that row's
	 * comment count. It stays -1 until a row is touched.
	 */
	private int pl = -1;
	/**
	 * Screen width in pixels, used in onResume to pick the image size string sent with the moment
	 * list request.
	 */
	private int width = 0;

	private LineOverlay myOverlay = null;
	private SmartOverlay sOverlay = null;

	/**
	 * Progress bar of the row now playing; the handler writes to it every second.
	 */
	private ProgressBar sb;
	private FaceUtil faceutil;
	/**
	 * Message code that makes porgesshandler stop playback instead of refreshing progress.
	 */
	final int REMOVE = 100;

	/**
	 * True only when the map activity was initialised; while false, the map button shows a toast
	 * instead of switching modes.
	 */
	boolean init = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment);
		Log.e("1111", "000000000");
		try {
			// The map manager lives on the application object, so it is created and initialised
			// once and reused later; start runs before initMapActivity. Any exception here leaves
			// init false.
			BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
			if (app.mBMapMan == null) {
				app.mBMapMan = new BMapManager(getApplication());
				app.mBMapMan.init(app.mStrKey,
						new BMapApiDemoApp.MyGeneralListener());
			}
			app.mBMapMan.start();
			// 如果使用地图SDK，请初始化地图Activity
			init = super.initMapActivity(app.mBMapMan);
		} catch (Exception e) {
			Log.e("init map", e.getMessage());
		}

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The raw pixel width drives the size choice in onResume.
		width = display.getWidth();

		faceutil = new FaceUtil(MomentView.this);
		listView = (ListView) this.findViewById(R.id.listview);
		map = (Button) this.findViewById(R.id.map);
		goback = (Button) this.findViewById(R.id.goback);
		mapview = (MapView) this.findViewById(R.id.mapview);
		mapController = mapview.getController();
		mapController.setZoom(12);

		// Moments are copied from Configs.moments into a fresh list only when the intent carries
		// extras; without extras trip stays null and the list starts empty.
		Bundle bundle = this.getIntent().getExtras();
		moments = new ArrayList<Moment>();
		if (bundle != null) {
			trip = (Trip) bundle.getSerializable("trip");
			if (Configs.moments != null) {
				moments.addAll(Configs.moments);
			}

			Log.e("1111", "11111111111");
		}

		// The adapter reads the moments field on each call, so replacing that list, as onFinish
		// does, shows after the adapter is set again or notified.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// size is still 0 here, so the list opens at its top row.
		listView.setSelection(size);
		listView.setOnItemClickListener(listListener);

		map.setOnClickListener(mapListener);

		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Playback is stopped before finishing so the player does not keep sounding after
				// the screen closes.
				if (play == 1) {
					play = 0;
					click = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}
				MomentView.this.finish();
			}
		});
	}

	/**
	 * Fills geoPointList, beanList and markmoments and positions the map. It runs only on the
	 * first switch to map mode; a second call would add every point and marker again.
	 */
	private void initmapData() {
		if (Configs.paths != null && !Configs.paths.equals("")) {
			// Splitting on '#' turns "1.5,2.5#3.0,4.0" into two entries, each a comma-separated
			// pair.
			String[] pubarray = Configs.paths.toString().split("#");
			momentpath = new Vector<String>();
			for (int p = 0; p < pubarray.length; p++) {
				momentpath.add(pubarray[p]);
			}
		}
		// The box starts inverted, with the north bound at the lowest latitude and the south bound
		// at the highest, so the first point sets all four bounds.
		int nwLat = -90 * 1000000, nwLon = 180 * 1000000;
		int seLat = 90 * 1000000, seLon = -180 * 1000000;
		if (momentpath != null && momentpath.size() > 0) {
			for (int i = 0; i < momentpath.size(); i++) {
				String item = momentpath.get(i).toString();
				double lat = 0, lon = 0;
				// Blank, " ", "null" and comma-less entries are skipped, neither drawn nor counted
				// in the box; a pair with one empty field keeps 0 for that field.
				if (item != null && !item.equals("") && !item.equals(" ")
						&& !item.equals("null") && item.indexOf(",") > -1) {
					String[] parts = item.split(",");
					if (parts.length >= 2) {
						if (parts[0].toString() != null
								&& !parts[0].toString().equals("")) {
							lat = Double.parseDouble(parts[0].toString());
						}
						if (parts[1].toString() != null
								&& !parts[1].toString().equals("")) {
							lon = Double.parseDouble(parts[1].toString());
						}

						// Both fields are scaled by 1E6 to integer micro-degrees and passed
						// through the GCJ conversion, so route points share the coordinate system
						// of the map.
						GeoPoint gpoint = new GeoPoint((int) (lon * 1E6),
								(int) (lat * 1E6));
						Bundle bundle = CoordinateConvert
								.fromGcjToBaidu(gpoint);
						gpoint = CoordinateConvert.bundleDecode(bundle);

						// The box grows around each point: the north-west corner keeps the largest
						// latitude and smallest longitude, the south-east corner the opposite.
						nwLat = Math.max(nwLat, gpoint.getLatitudeE6());
						nwLon = Math.min(nwLon, gpoint.getLongitudeE6());
						seLat = Math.min(seLat, gpoint.getLatitudeE6());
						seLon = Math.max(seLon, gpoint.getLongitudeE6());
						// Start and end markers are tied to the first and last entry positions; if
						// either entry is skipped as invalid its marker is not added, and a
						// one-entry path gets only the start marker.
						if (i == 0) {
							Bitmap bm = ImageUtil.getBestBitmap(
									getApplicationContext(), R.drawable.map_start, 1);
							NodeInfo bean = new NodeInfo();
							bean.setGeoPoint(gpoint);
							bean.setNodeMarker(new BitmapDrawable(bm));
							beanList.add(bean);
						} else if (i == momentpath.size() - 1) {
							Bitmap bm = ImageUtil.getBestBitmap(
									getApplicationContext(), R.drawable.map_end, 1);
							NodeInfo bean = new NodeInfo();
							bean.setGeoPoint(gpoint);
							bean.setNodeMarker(new BitmapDrawable(bm));
							beanList.add(bean);
						}
						geoPointList.add(gpoint);
					}
				}
			}
		}
		// A box still inverted means that no entry gave a point.
		if (nwLat >= seLat) {
			// The spans are widened by 10% so edge points sit inside the view; a latitude range of
			// 1,000,000 micro-degrees gives a span of 1,100,000.
			int span_x = (int) (Math.abs(nwLat - seLat) * 1.1);
			int span_y = (int) (Math.abs(seLon - nwLon) * 1.1);
			mapController
					.setCenter(new GeoPoint((nwLat + seLat) / 2,
							(seLon + nwLon) / 2));
			mapController.zoomToSpan(span_x, span_y);
		} else {
			// With no usable path point the map uses a fixed default center at the zoom set in
			// onCreate.
			GeoPoint point = new GeoPoint(39922320, 116350090);
			mapController.setCenter(point);
		}
		// Each moment with a coordinate gets a marker whose icon follows its mark code "0" to "3";
		// other codes leave the icon unset. markmoments gets the moment's index in the same order,
		// so the k-th moment marker belongs to moments.get(markmoments.get(k)).
		if (moments != null && moments.size() > 0) {
			for (int j = 0; j < moments.size(); j++) {
				Moment moment = moments.get(j);
				double lat = 0, lon = 0;
				if (moment.coordinate != null && !moment.coordinate.equals("")) {
					String[] parts = moment.coordinate.split(",");
					if (parts.length >= 2) {

						if (parts[0].toString() != null
								&& !parts[0].toString().equals("")) {
							lat = Double.parseDouble(parts[0].toString());
						}
						if (parts[1].toString() != null
								&& !parts[1].toString().equals("")) {
							lon = Double.parseDouble(parts[1].toString());
						}
						GeoPoint gpoint = new GeoPoint((int) (lon * 1E6),
								(int) (lat * 1E6));
						Bundle bundle = CoordinateConvert
								.fromGcjToBaidu(gpoint);
						gpoint = CoordinateConvert.bundleDecode(bundle);

						NodeInfo bean = new NodeInfo();
						bean.setGeoPoint(gpoint);
						if (moment.mark.equals("0")) {
							bean.setThumbIcon(ImageUtil.getBestBitmap(
									getApplicationContext(), R.drawable.location_photo,
									1));
						} else if (moment.mark.equals("1")) {
							bean.setThumbIcon(ImageUtil.getBestBitmap(
									getApplicationContext(),
									R.drawable.location_message, 1));
						} else if (moment.mark.equals("2")) {
							bean.setThumbIcon(ImageUtil.getBestBitmap(
									getApplicationContext(), R.drawable.location_call,
									1));
						} else if (moment.mark.equals("3")) {
							bean.setThumbIcon(ImageUtil.getBestBitmap(
									getApplicationContext(), R.drawable.location_voice,
									1));
						}
						beanList.add(bean);
						markmoments.add(j);
					}
				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// On return from the comment screen, Configs.pl holds the comments added there; they are
		// added to the last opened row and Configs.pl is cleared so they are not counted twice.
		if (pl >= 0) {
			moments.get(pl).commentcount += Configs.pl;
			adapter.notifyDataSetChanged();
			Configs.pl = 0;
		}
		// Width 320 sends "320_480", 480 sends "480_800" and 800 sends "640_960"; any other width,
		// such as 720, keeps "320_480".
		String size = "320_480";
		if (width == 320) {
			size = "320_480";
		} else if (width == 480) {
			size = "480_800";
		} else if (width == 800) {
			size = "640_960";
		}
		// With Configs.resh at 1 the list is fetched again and rebuilt in onFinish; otherwise the
		// data is kept and the list scrolls to the row in Configs.huadong.
		if (Configs.resh == 1) {

			HttpFactory.request(Type.MOMENTLIST, HttpFactory
					.getParamForMoment(trip.tripid, trip.uid + "", size),
					MomentView.this);
		} else {
			listView.setSelection(Configs.huadong);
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
		// Leaving the screen stops any playing audio through the handler.
		porgesshandler.sendEmptyMessage(REMOVE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the audio flags and stops playback before finishing, and consumes the key;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (play == 1) {
				play = 0;
				click = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds each row from the moment at its position; the moments field is read on every call, so
	 * rows follow whichever list the field holds.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return moments != null ? moments.size() : 0;
		}

		@Override
		public Moment getItem(int position) {
			return moments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {
			final Moment moment = getItem(p);
			final ViewHolder audioHolder;
			// Rows are reused; the ViewHolder kept as the tag holds the fixed child views so they
			// are looked up once per new row.
			if (convertView == null) {
				audioHolder = new ViewHolder();
				convertView = getLayoutInflater()
						.inflate(R.layout.moment_item, null);
				audioHolder.momenticonView = (ImageView) convertView
						.findViewById(R.id.icon_view);
				audioHolder.timeview = (TextView) convertView
						.findViewById(R.id.time_view);
				audioHolder.desView = (TextView) convertView
						.findViewById(R.id.des_view);
				audioHolder.adressView = (TextView) convertView
						.findViewById(R.id.address_view);
				audioHolder.momentCountView = (TextView) convertView
						.findViewById(R.id.moment_count_view);
				audioHolder.pinluncountview = (TextView) convertView
						.findViewById(R.id.like_count_view);
				convertView.setTag(audioHolder);
			} else {
				audioHolder = (ViewHolder) convertView.getTag();
			}
			// The default cover is decoded once and cached under "cover" in BitmapManager; if
			// decoding runs out of memory, btp stays null and null is what gets stored.
			String filePath = "cover";
			Bitmap btp = null;
			if (BitmapManager.getInstance().isAvailable(filePath) == false) {
				try {
					btp = BitmapFactory.decodeResource(getResources(),
							R.drawable.trip_default);
				} catch (OutOfMemoryError e) {

				}
				BitmapManager.getInstance().putBitmap(filePath, btp);
			}

			btp = BitmapManager.getInstance().getBitmap(filePath);
			audioHolder.momenticonView.setImageBitmap(btp);

			// The default shows as a placeholder until AsyncImageLoader loads the moment's image;
			// a row without an image hides the icon.
			if (moment.image != null && !moment.image.equals("")) {
				audioHolder.momenticonView.setVisibility(View.VISIBLE);
				AsyncImageLoader ai = new AsyncImageLoader(MomentView.this,
						audioHolder.momenticonView, moment.image, 0, "b");
				ai.start();
			} else {
				audioHolder.momenticonView.setVisibility(View.GONE);
			}
			// createtime needs at least 16 characters; the first five are dropped and the next
			// eleven shown, so a 19-character timestamp loses its first five and last three.
			audioHolder.timeview.setText(moment.createtime.substring(5, 16));

			if (moment.describe != null && !moment.describe.equals("")) {
				audioHolder.desView.setVisibility(View.VISIBLE);
				// The text is cleared before FaceUtil fills it, since a reused row still holds the
				// previous description.
				audioHolder.desView.setText("");
				faceutil.hasTextToFace(audioHolder.desView, moment.describe);
			} else {
				audioHolder.desView.setVisibility(View.GONE);
			}

			// Audio rows show the tip layout or the player layout according to moment.hasaudio,
			// with progress reset to 0 because the row may be reused from a playing one.
			if (moment.audio != null && !moment.audio.equals("")) {
				audioHolder.noplayout = (RelativeLayout) convertView
						.findViewById(R.id.tip_view);
				audioHolder.loplayout = (RelativeLayout) convertView
						.findViewById(R.id.slayout);
				audioHolder.audioimg = (TextView) convertView
						.findViewById(R.id.audio_img);
				audioHolder.noplayout.setVisibility(View.VISIBLE);
				audioHolder.playimg = (ImageView) convertView
						.findViewById(R.id.playimg);
				audioHolder.audiodes = (TextView) convertView
						.findViewById(R.id.audio_des);
				audioHolder.sb = (ProgressBar) convertView
						.findViewById(R.id.progress_horizontal);
				audioHolder.sb.setProgress(0);
				audioHolder.noplayout.setVisibility(moment.hasaudio ? View.GONE
						: View.VISIBLE);
				audioHolder.loplayout.setVisibility(moment.hasaudio ? View.VISIBLE
						: View.GONE);
				audioHolder.audioimg.setText(getResources().getString(
						R.string.play));
				// Tapping the label fetches the audio on a worker thread, reads its length with a
				// temporary MediaPlayer on the UI thread, and starts playback only when nothing is
				// playing; otherwise the tap stops the current audio and redraws the rows.
				audioHolder.audioimg.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// checkaudio downloads the file off the main thread when it is not
						// already cached. It returns null if the URL is malformed or the download
						// fails.
						new Thread() {
							public void run() {
								final String audiopath = checkaudio(moment.audio);
								runOnUiThread(new Runnable() {
									public void run() {
										if (audiopath == null) {
											Toast.makeText(MomentView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
											return;
										}
										pubpath = audiopath;
										MediaPlayer mediaPlayer = new MediaPlayer();
										try {
											mediaPlayer.setDataSource(audiopath);
											mediaPlayer.prepare();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// getDuration is in milliseconds and truncated to seconds,
										// so 2500 becomes 2; a result of zero or less shows
										// "2s''".
										int sec = mediaPlayer.getDuration() / 1000;
										mediaPlayer.release();
										if (sec > 0) {
											audioHolder.audioimg.setText(String.valueOf(sec)
													+ "s''");
										} else {
											audioHolder.audioimg.setText("2s''");
										}
										if (click == 0 && play == 0) {
											click = 1;
											audioHolder.noplayout.setVisibility(View.GONE);
											audioHolder.loplayout.setVisibility(View.VISIBLE);
											if (sec > 0) {
												audioHolder.audiodes.setText(String
														.valueOf(sec) + "s''");
											} else {
												audioHolder.audiodes.setText("2s''");
											}
											audioHolder.playimg
													.setImageResource(R.drawable.play_stop);
											play = 1;

											playrecord(pubpath, audioHolder.playimg,
													audioHolder.sb, audioHolder.audiodes,
													audioHolder.noplayout,
													audioHolder.loplayout);
											// The play image then toggles: when stopped it replays
											// pubpath into this row, when playing it sets play to
											// 0 and sends REMOVE, which stops the player.
											audioHolder.playimg
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View arg0) {
															if (play == 0) {
																audioHolder.playimg
																		.setImageResource(R.drawable.play_stop);
																play = 1;
																click = 1;
																playrecord(
																		pubpath,
																		audioHolder.playimg,
																		audioHolder.sb,
																		audioHolder.audiodes,
																		audioHolder.noplayout,
																		audioHolder.loplayout);
															} else {
																audioHolder.playimg
																		.setImageResource(R.drawable.play_start);
																play = 0;
																porgesshandler
																		.sendEmptyMessage(REMOVE);
															}
														}
													});
										} else {
											// Redrawing every row also sets each audio row's
											// progress back to 0.
											adapter.notifyDataSetChanged();
											porgesshandler.sendEmptyMessage(REMOVE);
											play = 0;
											click = 0;
										}
									}
								});
							}
						}.start();
					}
				});
			} else {
				audioHolder.noplayout = (RelativeLayout) convertView
						.findViewById(R.id.tip_view);
				audioHolder.loplayout = (RelativeLayout) convertView
						.findViewById(R.id.slayout);
				audioHolder.noplayout.setVisibility(View.GONE);
				audioHolder.loplayout.setVisibility(View.GONE);
			}
			if (moment.linkedplace != null && !moment.linkedplace.equals("")) {
				audioHolder.adressView.setText(moment.linkedplace);
			} else {
				audioHolder.adressView.setText(getResources().getString(
						R.string.unknow));
			}
			audioHolder.momentCountView.setText(moment.commentcount + "");
			// Opening comments records the row in pl, sets Configs.resh so onResume refetches
			// moments on return, and shows a loading dialog until the COMMENTLIST reply reaches
			// onFinish.
			audioHolder.momentCountView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (play == 1) {
						play = 0;
						click = 0;
						porgesshandler.sendEmptyMessage(REMOVE);
					}

					Configs.curpage = 1;
					Configs.resh = 1;
					pl = p;
					Configs.pl = 0;
					HttpFactory.request(Type.COMMENTLIST, HttpFactory
							.getParamForMPinlun(1, trip.tripid, "1",
									moment.momentid), MomentView.this);
					IDialog.showDialog(MomentView.this, getResources()
							.getString(R.string.loading));
				}
			});
			audioHolder.pinluncountview.setText(moment.likecount + "");
			// Liking needs a signed-in user; without one Configs.from is set to 0 and the login
			// screen opens. Otherwise a LIKE request is sent and tp keeps the row whose count
			// onFinish raises.
			audioHolder.pinluncountview
					.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {

							if (play == 1) {
								play = 0;
								click = 0;
								porgesshandler.sendEmptyMessage(REMOVE);
							}

							if (Configs.sysuser == null) {
								Configs.from = 0;
								Intent intent = new Intent(MomentView.this,
										LoginView.class);
								MomentView.this.startActivity(intent);
							} else {
								tp = p;
								pl = p;
								Configs.resh = 1;
								Map<String, String> map = new HashMap<String, String>();
								map.put("UID", Configs.sysuser.uid + "");
								map.put("HostUID", trip.uid + "");
								map.put("TripID", trip.tripid);
								map.put("Tag", "1");
								map.put("MomentId", moment.momentid);
								HttpFactory.request(Type.LIKE, map,
										MomentView.this);
								IDialog.showDialog(MomentView.this, getResources()
										.getString(R.string.loading));
							}
						}
					});
			return convertView;
		}

		// Child views of one row; the audio views are looked up again on each bind inside
		// getView's audio branches.
		class ViewHolder {
			public ImageView momenticonView;
			public TextView timeview;
			public TextView desView;
			public TextView momentCountView;
			public RelativeLayout noplayout;
			public RelativeLayout loplayout;
			public ImageView playimg;
			public TextView audiodes;
			public ProgressBar sb;
			public TextView adressView;
			public TextView pinluncountview;
			public TextView audioimg;

		}
	};

	/**
	 * Toggles list and map mode with flag; the first entry into map mode builds the route line and
	 * markers, later entries only swap visibility.
	 */
	private OnClickListener mapListener = new OnClickListener() {
		public void onClick(View arg0) {
			if (play == 1) {
				play = 0;
				click = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			if (init) {
				if (flag == 1) {
					flag = 2;
					map.setText(getResources().getString(R.string.list));
					if (time == 0) {
						time = time + 1;
						mapview.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						mapview.setClickable(true);
						mapview.setBuiltInZoomControls(true);
						mapview.setTraffic(false);
						mapview.setSatellite(false);
						initmapData();
						myOverlay = new LineOverlay(geoPointList);
						myOverlay.setPathWidth(5);
						mapview.getOverlays().add(myOverlay);
						// An overlay item is added for each NodeInfo in order, so overlay indexes
						// match beanList indexes in onOverlayClick.
						if (beanList != null && beanList.size() > 0) {
							sOverlay = new SmartOverlay(MomentView.this, null,
									beanList);
							sOverlay.setOnOverlayClickListener(MomentView.this);
							for (int i = 0; i < beanList.size(); i++) {
								GeoPoint geoPoint = beanList.get(i)
										.getGeoPoint();
								OverlayItem overlayitem = new OverlayItem(
										geoPoint, "", "");
								sOverlay.addOverlay(overlayitem);
							}
							mapview.getOverlays().add(sOverlay);
							mapview.invalidate();
						}
					} else {
						mapview.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

				} else if (flag == 2) {
					flag = 1;
					listView.setVisibility(View.VISIBLE);
					mapview.setVisibility(View.GONE);
					map.setText(getResources().getString(R.string.map));
					// Back in list mode, the row from Configs.huadong is restored only when no
					// refresh is pending.
					if (Configs.resh == 0) {
						listView.setSelection(Configs.huadong);
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(MomentView.this,
						getResources().getString(R.string.loadmap),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OnItemClickListener listListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			if (play == 1) {
				play = 0;
				click = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			// Opening details sets Configs.resh to 0, so onResume keeps the current list and only
			// scrolls to Configs.huadong on return.
			Configs.detail = 1;
			pl = position;
			Configs.resh = 0;
			Intent intent = new Intent(MomentView.this, MomentDetailView.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("trip", trip);
			bundle.putInt("index", position);
			bundle.putInt("from", 1);
			intent.putExtras(bundle);
			MomentView.this.startActivity(intent);
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			size = firstVisibleItem;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every scroll state change stops playback and resets the flags.
			if (play == 1) {
				play = 0;
				click = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onOverlayClick(GeoPoint p, int index) {
		// Taps count only in map mode and only when beanList holds more than one marker.
		if (flag == 2) {
			if (beanList != null && beanList.size() > 1) {
				Configs.detail = 1;
				Configs.resh = 0;
				Intent intent = new Intent(this, MomentDetailView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trip", trip);
				// The start and end markers come first in beanList, then one per moment with a
				// coordinate; a tap on the start or end marker opens the first moment.
				int markers = beanList.size() - markmoments.size();
				if (index >= markers) {
					// With two route markers and three moment markers, index 3 maps to
					// markmoments.get(1).
					bundle.putInt("index", markmoments.get(index - markers));
				} else {
					bundle.putInt("index", 0);
				}
				bundle.putInt("from", 1);
				intent.putExtras(bundle);
				MomentView.this.startActivity(intent);
			}
		}
	}

	/**
	 * Plays path into the given row: it releases any earlier player, points the sb field at this
	 * row's bar, starts progress messages, then prepares and starts synchronously. Completion sets
	 * the bar to 100 and idles the row; an error or exception releases the player and resets the
	 * row and flags.
	 */
	private void playrecord(String path, final ImageView audioimg,
			final ProgressBar sb, final TextView audiodes, final RelativeLayout noplayout,
			final RelativeLayout loplayout) {
		if (this.sb != null) {
			this.sb = null;
		}
		this.sb = sb;
		this.sb.setProgress(0);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// Pending progress messages are removed first so a restart does not run two progress
		// loops.
		porgesshandler.removeMessages(1);
		porgesshandler.sendEmptyMessage(1);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							porgesshandler.removeMessages(1);
							audioimg.setImageResource(R.drawable.play_start);
							play = 0;
							click = 0;
							sb.setProgress(100);
							noplayout.setVisibility(View.VISIBLE);
							loplayout.setVisibility(View.GONE);
						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer arg0, int arg1,
								int arg2) {
							audioimg.setImageResource(R.drawable.play_start);
							play = 0;
							click = 0;
							porgesshandler.removeMessages(1);
							mediaPlayer.release();
							mediaPlayer = null;
							noplayout.setVisibility(View.VISIBLE);
							loplayout.setVisibility(View.GONE);
							return false;
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		} catch (IOException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		}
	}

	/**
	 * Idles a row after a failed start; mediaPlayer is not null here because playrecord assigns it
	 * just before its try block.
	 */
	private void resetrow(ImageView audioimg, RelativeLayout noplayout, RelativeLayout loplayout) {
		porgesshandler.removeMessages(1);
		mediaPlayer.release();
		mediaPlayer = null;
		audioimg.setImageResource(R.drawable.play_start);
		play = 0;
		click = 0;
		noplayout.setVisibility(View.VISIBLE);
		loplayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Progress messages are removed before release so the handler does not query a released
		// player.
		porgesshandler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops without releasing; the player is released on the next playrecord, on error or in
	 * onDestroy.
	 */
	private void stoprecord() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	// REMOVE stops playback; any other message refreshes the progress bar once a second
	final Handler porgesshandler = new Handler() {
		// Progress is position over duration times 100, truncated: 15000 ms of 60000 ms gives 25.
		// Each refresh schedules the next one a second later until REMOVE, completion, error or
		// onDestroy removes it.
		public void handleMessage(Message msg) {
			if (msg.what != REMOVE) {
				double a = (double) mediaPlayer.getCurrentPosition()
						/ (double) mediaPlayer.getDuration();
				double total = a * 100;
				int p = (int) total;
				sb.setProgress(p);
				porgesshandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				porgesshandler.removeMessages(1);
				stoprecord();
			}
		};
	};

	@Override
	public void onFinish(boolean flag, String json, String type) {
		if (flag) {
			IDialog.cancelDialog();
			Type ty = Type.valueOf(type);
			Gson gson = new Gson();
			switch (ty) {
			case COMMENTLIST:
				// The comment screen gets the moment at pl, so pl must still name the tapped row
				// when this reply arrives.
				CommentInfo commentinfo = gson.fromJson(json, CommentInfo.class);
				Intent cintent = new Intent(MomentView.this,
						MomentPinlunListView.class);
				Bundle cbundle = new Bundle();
				cbundle.putSerializable("moment", moments.get(pl));
				cbundle.putSerializable("trip", trip);
				cbundle.putSerializable("commentinfo", commentinfo);
				cintent.putExtras(cbundle);
				MomentView.this.startActivity(cintent);
				break;
			case LIKE:
				Result mresult = gson.fromJson(json, Result.class);
				// ret 1 raises row tp's like count by one locally; -1 and -2 only show messages,
				// and any other value shows nothing.
				if (mresult.ret == 1) {
					moments.get(tp).likecount += 1;
					adapter.notifyDataSetChanged();
					Toast.makeText(MomentView.this,
							getResources().getString(R.string.votesuccess),
							Toast.LENGTH_SHORT).show();
				} else if (mresult.ret == -1) {
					Toast.makeText(MomentView.this,
							getResources().getString(R.string.repatevote),
							Toast.LENGTH_SHORT).show();
				} else if (mresult.ret == -2) {
					Toast.makeText(MomentView.this,
							getResources().getString(R.string.votefail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MOMENTLIST:
				// Replaces moments and the shared Configs.paths and Configs.moments with the fresh
				// data, then sets the adapter again, rebuilding the rows, and scrolls to row pl.
				MomentInfo momentinfo = gson.fromJson(json, MomentInfo.class);
				moments = momentinfo.moments;
				StringBuffer paths = new StringBuffer(momentinfo.paths);
				Configs.paths = paths;
				Configs.moments = momentinfo.moments;
				listView.setAdapter(adapter);
				listView.setOnScrollListener(scrollListener);
				listView.setSelection(pl);
				break;
			default:
				break;
			}
		} else {
			IDialog.cancelDialog();
			Toast.makeText(MomentView.this,
					getResources().getString(R.string.neterr),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the URL to FileUtils.audio plus the text after its last '/', so "a/b/c.amr" gives
	 * FileUtils.audio + "c.amr". A file already there is returned without a network call;
	 * otherwise the body is copied in 1024-byte chunks, and on failure the partial file is deleted
	 * so a later call downloads again.
	 */
	public String checkaudio(final String fname) {
		String filename = fname.substring(fname.lastIndexOf("/") + 1,
				fname.length());
		String pathString = FileUtils.audio + filename;
		File file = new File(pathString);
		if (file.exists()) {
			return pathString;
		}
		InputStream in = null;
		BufferedOutputStream bos = null;
		try {
			File audioDir = new File(FileUtils.audio);
			if (!audioDir.exists()) {
				audioDir.mkdirs();
			}
			file.createNewFile();
			URL url = new URL(fname);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			in = connection.getInputStream();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.close();
			return pathString;
		} catch (MalformedURLException ex) {
			file.delete();
		} catch (IOException ex) {
			file.delete();
		}
		return null;
	}
}
