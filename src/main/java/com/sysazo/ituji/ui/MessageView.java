/*
 * Shows a paged feed of trends that are read from a local database, and fetches a page from the
 * server when the database has none. Tapping a row or an avatar opens a trip, moment or user
 * profile screen. initMessageData is the hub: it queries DBHelper for up to num rows, appends them
 * to trends and binds trendsadapter. When the page is missing it sends a TRENDS request, and
 * onFinish stores the reply and calls initMessageData again. Pull-to-refresh and scroll-to-bottom
 * paging share the page, loadBool and isRefreshFoot fields and the "newcount" and "trendstime"
 * preferences.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Message;
import com.sysazo.ituji.domain.MessageInfo;
import com.sysazo.ituji.domain.MomentInfo;
import com.sysazo.ituji.domain.Trend;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.sysazo.ituji.network.HttpRequest;

/**
 * 动态消息列表
 * 
 */
public class MessageView extends BaseActivity implements HttpCallback {

	private MyListView				listView;
	/**
	 * Backs adapter; it is assigned only when a PERSONCOMMENT reply is parsed in onFinish.
	 */
	private List<Message>			messages;
	private Button					menu;
	/**
	 * Unread badge fed from the "newcount" preference and hidden whenever a refresh or TRENDS
	 * reply resets that count to 0.
	 */
	private TextView				countview;
	private StringUtil				util	= new StringUtil();
	private RelativeLayout			choose;
	private PopupWindow				popupWindow;
	private DBHelper				db;
	/**
	 * Last reply parsed in onFinish for TRENDS or PERSONCOMMENT; the background refresh parses
	 * into its own local variable instead.
	 */
	private MessageInfo				messageinfo;
	/**
	 * Rows just returned by db.queryTrends for the current page; null or empty means that page is
	 * not stored locally yet.
	 */
	private Trend[]					strend;
	/**
	 * All rows shown so far, across pages in load order; it is recreated only when page 1 loads,
	 * so later pages append after it.
	 */
	private List<Trend>				trends;
	/**
	 * 1-based page index passed to db.queryTrends and to the TRENDS request parameters.
	 */
	private int						page		= 1;
	/**
	 * Holds the first visible row while scrolling, then is overwritten with (page-1)*num to
	 * restore the position after a page is appended.
	 */
	private int						size		= 0;
	/**
	 * True when the last visible row is the last row of the list; it is only recomputed while
	 * loadBool is true.
	 */
	private boolean					isRefreshFoot	= false;
	private boolean					loadBool = true;
	/**
	 * Set from the tapped trend or message before a GETPERSONINFO request, so onFinish can compare
	 * it with the signed-in user when the reply arrives.
	 */
	private String uid = "";
	private FaceUtil faceutil;
	/**
	 * Sent as the "trip" extra when a FINDMOMENT reply opens the moment detail screen.
	 */
	private Trip currenttrip;
	/**
	 * Rows per page, for both the local query and the offset used by setSelection.
	 */
	private int num=10;
	/**
	 * Footer row built by moreView and removed once the server returns an empty page.
	 */
	private TextView searchMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		listView = (MyListView) findViewById(R.id.listview);
		menu = (Button) findViewById(R.id.menu);
		countview = (TextView) findViewById(R.id.countview);
		SharedPreferences messagedata = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Badge rule: 0 or less hides it, 1 to 100 shows the number (e.g. 7 shows "7"), and
		// anything above 100 shows "100+".
		int newcount = messagedata.getInt("newcount", 0);
		if (newcount > 0) {
			countview.setVisibility(View.VISIBLE);
			if (newcount > 100) {
				countview.setText("100+");
			} else {
				countview.setText(newcount + "");
			}
		} else {
			countview.setVisibility(View.GONE);
		}
		choose = (RelativeLayout) findViewById(R.id.tablist1);
		choose.setVisibility(View.GONE);
		// The helper is created and getInstance is called before initMessageData, because the
		// first query goes straight to db.
		db = new DBHelper(MessageView.this);
		db.getInstance();
		initMessageData(1);
		// initMessageData(1) leaves page at 1 before it returns, so the footer is built here once;
		// moreView must run first, because addFooterView needs searchMore.
		if (page==1) {
			moreView();
			listView.addFooterView(searchMore);
		}
		menu.setOnClickListener(menulistener);
		listView.setOnItemClickListener(listListener);
	}

	/**
	 * 加载数据
	 * 
	 * @param cpage
	 *            当前页
	 */
	private void initMessageData(int cpage) {
		page = cpage;
		// The query asks for at most num rows of this page.
		strend= db.queryTrends(page,num);
		// Starting at page 1 discards earlier rows, so refresh and first load do not duplicate the
		// feed.
		if (page ==1) {
			trends = new ArrayList<Trend>();
		}
		if (strend!=null&&strend.length>0) {// 本地动态表中有该页的数据
			// A page was found locally, so paging is re-enabled and the next scroll to the bottom
			// can ask for the page after it.
			loadBool = true;
			for (int i=0;i<strend.length;i++) {
				Trend trend = strend[i];
				trends.add(trend);
			}
			// Rebinding resets the scroll position, which is why this branch ends with
			// setSelection.
			listView.setAdapter(trendsadapter);
			listView.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The refresh does its HTTP call on the AsyncTask worker thread; views are
					// touched only through runOnUiThread or in onPostExecute.
					new AsyncTask<Void, Void, Void>() {// 异步操作
						@Override
						protected Void doInBackground(Void... params) {
							try {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								// Refresh always asks for page 1 with 10 items for the signed-in
								// user, whatever page the list has reached.
								String urlpath = "http://api.example/servlet/Trends?UID=" + Configs.sysuser.uid + "&contentNum=10&pageid=1";
								URL url = new URL(HttpRequest.server(urlpath));
								HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
								httpConnection.setDoInput(true);
								httpConnection.setRequestProperty("Accept-Language", "zh-cn");
								httpConnection.setRequestMethod("GET");
								httpConnection.setRequestProperty("User-Agent", "Android");
								// The connect timeout is 20 seconds and the read timeout is 300
								// seconds.
								httpConnection.setConnectTimeout(20 * 1000);
								httpConnection.setReadTimeout(300 * 1000);
								httpConnection.setDoOutput(false);
								httpConnection.setDoInput(true);
								httpConnection.connect();
								int code = httpConnection.getResponseCode();
								// Any status other than 200 stores nothing, and onPostExecute
								// still reloads page 1 from the database.
								if (code == 200) {
									InputStream is = httpConnection.getInputStream();
									byte[] bs = new byte[1024];
									ByteArrayOutputStream baoes = new ByteArrayOutputStream();
									DataOutputStream dos = new DataOutputStream(baoes);
									int lens = -1;
									if (is != null) {
										// The body is copied in 1024-byte chunks;
										// ByteArrayOutputStream.toString then decodes it with the
										// platform default charset.
										while ((lens = is.read(bs)) != -1) {
											dos.write(bs, 0, lens);
										}
										String respond = baoes.toString();
										Gson gson = new Gson();
										MessageInfo messageinfo = gson.fromJson(respond, MessageInfo.class);
										List<Trend> temptrend = messageinfo.trends;
										if (temptrend != null && temptrend.size() > 0) {
											Editor esharedata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
											// The reply timestamp is saved as "trendstime", which
											// initMessageData later sends when it has to fetch a
											// missing page.
											esharedata.putString("trendstime", messageinfo.timestamp);
											esharedata.commit();
											int l = temptrend.size();
											// Five or more new trends clear the local table before
											// inserting, so the feed is replaced; with 1 to 4 they
											// are added to the stored rows.
											if (l>=5) {
												db.deleteAllTrendsData();
											}
											for (int i = 0; i < l; i++) {
												Trend trend = temptrend.get(i);
												db.insertTrend(trend);
											}
											loadBool = true;
											SharedPreferences.Editor mesdatas = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
											// The unread count is reset once the newest page has
											// been fetched.
											mesdatas.putInt("newcount", 0);
											mesdatas.commit();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													countview.setVisibility(View.GONE);
												}
											});
										}else{
											// An empty reply also clears the count, but it keeps
											// the stored rows and only shows the "no news" toast.
											SharedPreferences.Editor mesdatas = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
											mesdatas.putInt("newcount", 0);
											mesdatas.commit();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													countview.setVisibility(View.GONE);
													listView.setVisibility(View.VISIBLE);
													Toast.makeText(MessageView.this, R.string.nonews, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}
							} catch (Exception e) {
								// Network and JSON errors are printed and swallowed; onPostExecute
								// still runs and shows whatever the database holds.
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Runs on the UI thread after the download: it rebuilds trends from
							// page 1 of the database and then tells MyListView that refreshing is
							// done.
							page = 1;
							initMessageData(page);
							trendsadapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						}
					}.execute((Void[]) null);
				}
			});
			
			listView.setonMoreDataListener(new MyListView.OnMoreDataListener() {
				@Override
				public void onScrollforMoreData(AbsListView absView, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
					// Example: first row 5, 6 rows visible and 11 in total gives 5+6=11, so the
					// bottom has been reached and isRefreshFoot becomes true.
					size = firstVisiableItem;
					if (loadBool) {
						if ((firstVisiableItem + visibleItemCount) == totalItemCount) {
							isRefreshFoot = true;
						} else {
							isRefreshFoot = false;
						}
					}
				}
				
				@Override
				public void onScrollStateChangedforMoreData(AbsListView absView, int scrollState) {
					// Loading starts only when scrolling settles while the last row is showing,
					// not during a fling.
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isRefreshFoot) {// 滚动到底部
						// Loading starts, so isRefreshFoot stops being updated until loadBool is
						// set back to true when the next page is shown or the server has none.
						loadBool = false;
						page++;
						initMessageData(page);
					}
				}
			});
			// Example: after page 3 with num 10, size is 20, so the list is moved to row 20, near
			// where the appended page begins.
			size = (page - 1) * num;
			listView.setSelection(size);
		} else {// 本地动态表中没有该页的数据，先从服务器取数据存入本地，再来查询
			// If a previous reply saved "trendstime" it is sent with the request, otherwise an
			// empty string is sent; the reply comes back to onFinish as TRENDS.
			final String data = getSharedPreferences("data", Context.MODE_PRIVATE).getString("trendstime", null);
			if (data != null) {
				HttpFactory.request(Type.TRENDS, HttpFactory.getParamForTrends(data, Configs.sysuser.uid + "",page), this);
				// The loading dialog stays up until onFinish cancels it on success or on failure.
				IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
			} else {
				HttpFactory.request(Type.TRENDS, HttpFactory.getParamForTrends("", Configs.sysuser.uid + "",page), this);
				IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back resets Configs.currentlayout to 0, brings HomeView to the front with CLEAR_TOP, and
		// closes this screen instead of the default back action; other keys fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Configs.currentlayout = 0;
			Intent intent = new Intent(MessageView.this, HomeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			back = true;
		} else
			back = super.onKeyDown(keyCode, event);
		return back;
	}

	/**
	 * Renders messages with the message_item layout; its binding steps mirror trendsadapter.
	 */
	private BaseAdapter	adapter		= new BaseAdapter() {
										@Override
										public int getCount() {
											return messages != null ? messages.size() : 0;
										}

										@Override
										public Message getItem(int position) {
											return messages.get(position);
										}

										@Override
										public long getItemId(int position) {
											return position;
										}

										@Override
										public View getView(int position, View convertView, ViewGroup parent) {
											// A FaceUtil is created for each row, and the comment
											// text is passed through it.
											faceutil = new FaceUtil(MessageView.this);
											final Message message = getItem(position);
											if (convertView == null) {
												convertView = getLayoutInflater().inflate(R.layout.message_item, null);
											}
											ImageView headerView = (ImageView) convertView.findViewById(R.id.header_view);
											ImageView  tripView = (ImageView) convertView.findViewById(R.id.icon_view);
											TextView nameView = (TextView) convertView.findViewById(R.id.name_view);
											TextView timeView = (TextView) convertView.findViewById(R.id.time_view);
											TextView desView = (TextView) convertView.findViewById(R.id.des_view);
											TextView titleView = (TextView) convertView.findViewById(R.id.title_view);
											TextView  summaryView = (TextView) convertView.findViewById(R.id.summary_view);
											
											// The default avatar is set first, so a recycled row
											// does not show the previous user's picture while the
											// loader runs.
											headerView.setImageResource(R.drawable.user_small);
											if (message.headicon!=null) {
												// Avatar URLs containing "sina" have "/50/" replaced
												// with "/180/" and are cached as uid+".jpg"; other
												// URLs are cached under their last path segment,
												// e.g. ".../x/a.png" gives "a.png".
												if (message.headicon.indexOf("sina")>-1) {
													String path =  message.headicon.replace("/50/", "/180/");
													AsyncImageLoader userimgLoader = new AsyncImageLoader(MessageView.this, headerView, path, 1,message.uid+".jpg");
													userimgLoader.start();
												}else{
													String path =  message.headicon;
													AsyncImageLoader userimgLoader = new AsyncImageLoader(MessageView.this, headerView, path, 1,path.substring(path.lastIndexOf("/")+1, path.length()));
													userimgLoader.start();
												}
											}
											// Tag "0" asks for the signed-in user's own profile
											// and "1" for someone else's; uid is stored first so
											// the reply can be routed.
											headerView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													uid = message.uid+"";
													if (Configs.sysuser!=null&&Configs.sysuser.uid.equals(uid)) {
														Map<String, String> paramsMap = new HashMap<String, String>();
														paramsMap.put("UID", uid);
														paramsMap.put("Tag", "0");
														HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
														IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
													}else{
														Map<String, String> paramsMap = new HashMap<String, String>();
														paramsMap.put("UID", uid);
														paramsMap.put("Tag", "1");
														HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
														IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
													}
												}
											});
											Bitmap bitmap = null;
											// One default cover bitmap is decoded once and shared
											// through BitmapManager under the key "cover"; if
											// decoding runs out of memory, null is stored and
											// shown.
											String cover = "cover";
											if (!BitmapManager.getInstance().isAvailable(cover)) {
												try {
													bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
												} catch (OutOfMemoryError e) {
												}
												BitmapManager.getInstance().putBitmap(cover, bitmap);
											}
											bitmap = BitmapManager.getInstance().getBitmap(cover);
											tripView.setImageBitmap(bitmap);
											// The trip icon replaces the default cover only when
											// the message has a non-empty icon URL.
											if (message.tripicon!=null&&!message.tripicon.equals("")) {
												AsyncImageLoader imgLoader = new AsyncImageLoader(MessageView.this, tripView, message.tripicon, 0, "t");
												imgLoader.start();
											}
											nameView.setText(message.nickname);
											if (message.commenttime!=null) {
												timeView.setText(message.commenttime);
											}
											// The text is cleared before FaceUtil.hasTextToFace is
											// given the view and the comment, so a recycled row
											// cannot keep old text.
											desView.setText("");
											faceutil.hasTextToFace(desView, message.comment);
											titleView.setText(message.title);
											if (message.location!=null&&!message.location.equals("")) {
												// The location and creation time are separated by a
												// full-width space; without a location only the time
												// is shown.
												summaryView.setText(message.location+"　"+message.createtime);
											}else {
												summaryView.setText(message.createtime);
											}
											return convertView;
										}
									};

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if (success) {
			// threadName carries the request Type's name; Type.valueOf turns it back into the
			// constant and throws IllegalArgumentException for a name that has no constant.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			// Reply to the TRENDS request that initMessageData sends when a page is missing; the
			// unread count is cleared whatever it contains.
			case TRENDS:
				IDialog.cancelDialog();
				messageinfo = gson.fromJson(respond, MessageInfo.class);
				List<Trend> temptrend = messageinfo.trends;
				Editor mesdatas = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				mesdatas.putInt("newcount", 0);
				mesdatas.commit();
				countview.setVisibility(View.GONE);
				
				// The rows are stored, and initMessageData runs again for the same page, which now
				// finds the page locally and binds it.
				if (temptrend != null&&temptrend.size()>0) {
					Editor sharedata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					sharedata.putString("trendstime", messageinfo.timestamp);
					sharedata.commit();
					int l = temptrend.size();
					for (int i = 0; i < l; i++) {
						Trend trend = temptrend.get(i);
						db.insertTrend(trend);
					}
					loadBool = true;
					initMessageData(page);
				} else {
					// An empty page means the server has nothing further, so the footer is removed
					// and a "no news" toast is shown.
					listView.setVisibility(View.VISIBLE);
					listView.removeFooterView(searchMore);
					loadBool = true;
					Toast.makeText(this, getResources().getString(R.string.nonews), Toast.LENGTH_SHORT).show();
				}
				break;
			case SEARCHTRIPBYTRIPID:
				IDialog.cancelDialog();
				TripInfo tripinfo = gson.fromJson(respond, TripInfo.class);
				List<Trip> temptrip1 = tripinfo.trips;
				// Only the first trip in the reply is opened, with flag 1.
				if (temptrip1 != null&&temptrip1.size()>0) {
					Intent mintent = new Intent(MessageView.this, TripInfoView.class);//启动查看详情页面的上下文
					Bundle mbundles = new Bundle();
					Trip trip = temptrip1.get(0);
					mbundles.putSerializable("trip", trip);
					mbundles.putInt("flag", 1);
					mintent.putExtras(mbundles);
					startActivity(mintent);
				} else {
					Toast.makeText(MessageView.this, R.string.nothistrip, Toast.LENGTH_SHORT).show();
				}
				break;
			case GETPERSONINFO:
				IDialog.cancelDialog();
				UserInfo userinfos = gson.fromJson(respond, UserInfo.class);
				// The profile screen is chosen by the uid saved at tap time: MyselfView for the
				// signed-in user, OtherCenterView for anyone else.
				if (Configs.sysuser!=null&&Configs.sysuser.uid.equals(uid)) {
					Intent is = new Intent(MessageView.this,MyselfView.class);
					Bundle be = new Bundle();
					be.putSerializable("userinfo", userinfos);
					is.putExtras(be);
					is.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(is);
				}else{
					Intent is = new Intent(MessageView.this,OtherCenterView.class);
					Bundle be = new Bundle();
					be.putSerializable("userinfo", userinfos);
					is.putExtras(be);
					is.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(is);
				}
				break;
			case PERSONCOMMENT:
				IDialog.cancelDialog();
				messageinfo = gson.fromJson(respond, MessageInfo.class);
				messages = messageinfo.comments;
				break;
			case FINDMOMENT:
				IDialog.cancelDialog();
				MomentInfo momentinfo =  gson.fromJson(respond, MomentInfo.class);
				// A non-empty reply opens the moment detail at index 0 with from=2 and sets
				// Configs.detail to 1; an empty one shows a toast.
				if (momentinfo.moments!=null&&momentinfo.moments.size()>0) {
					Configs.detail = 1;
					Intent intent = new Intent(MessageView.this,MomentDetailView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("momentinfo", momentinfo);
					bundle.putSerializable("trip", currenttrip);
					bundle.putInt("index", 0);
					bundle.putInt("from", 2);
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					Toast.makeText(MessageView.this, R.string.nothismoment, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			// Every failed request, of any type, closes the loading dialog and shows the network
			// error toast.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}

	// 动态列表数据Adapter
	private BaseAdapter trendsadapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// trends stays null until initMessageData first runs, so the list is empty until then.
			return trends != null ? trends.size() : 0;
		}

		@Override
		public Trend getItem(int position) {
			return trends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			faceutil = new FaceUtil(MessageView.this);
			final Trend trend = getItem(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.message_item2, null);
			}
			ImageView headerView = (ImageView) view.findViewById(R.id.header_view);
			ImageView  tripView = (ImageView) view.findViewById(R.id.icon_view);
			TextView nameView = (TextView) view.findViewById(R.id.name_view);
			TextView timeView = (TextView) view.findViewById(R.id.time_view);
			TextView desView = (TextView) view.findViewById(R.id.des_view);
			LinearLayout showImage = (LinearLayout) view.findViewById(R.id.showimage);
			
			// The same default avatar, avatar URL rules and cover default as in the message
			// adapter apply to each trend row.
			headerView.setImageResource(R.drawable.user_small);
			if (trend.headicon!=null) {
				if (trend.headicon.indexOf("sina")>-1) {
					String path =  trend.headicon.replace("/50/", "/180/");
					AsyncImageLoader userimgLoader = new AsyncImageLoader(MessageView.this, headerView, path, 1,trend.uid+".jpg");
					userimgLoader.start();
				}else{
					String path =  trend.headicon;
					AsyncImageLoader userimgLoader = new AsyncImageLoader(MessageView.this, headerView, path, 1,path.substring(path.lastIndexOf("/")+1, path.length()));
					userimgLoader.start();
				}
			}
			// Tapping an avatar routes through GETPERSONINFO with Tag "0" for the signed-in user
			// and "1" for others, as row taps do.
			headerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uid = trend.uid+"";
					if (Configs.sysuser!=null&&Configs.sysuser.uid.equals(trend.uid+"")) {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID", trend.uid+"");
						paramsMap.put("Tag", "0");
						HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
						IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
					}else{
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID", trend.uid+"");
						paramsMap.put("Tag", "1");
						HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
						IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
					}
				}
			});
			
			Bitmap bitmap = null;
			String cover = "cover";
			if (!BitmapManager.getInstance().isAvailable(cover)) {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
				} catch (OutOfMemoryError e) {
				}
				BitmapManager.getInstance().putBitmap(cover, bitmap);
			}
			bitmap = BitmapManager.getInstance().getBitmap(cover);
			tripView.setImageBitmap(bitmap);
			// The image area is shown only when the trend has a non-empty picture URL, so rows
			// without one collapse.
			if (trend.url!=null&&!trend.url.equals("")) {
				showImage.setVisibility(View.VISIBLE);
				AsyncImageLoader imgLoader = new AsyncImageLoader(MessageView.this, tripView, trend.url, 0, "t");
				imgLoader.start();
			}else{
				showImage.setVisibility(View.GONE);
			}
			nameView.setText(trend.nickname);
			if (trend.time!=null) {
				timeView.setText(trend.time);
			}
			desView.setText("");
			// The trend's description goes through FaceUtil after the view has been cleared.
			faceutil.hasTextToFace(desView, trend.describe);
			return view;
		}
	};
	
	private android.widget.AdapterView.OnItemClickListener	listListener	= new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any open popup is closed before the tap is handled.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The trend for a row is read at position-1, so list row 0 is not a trend and every
			// trend sits one row below its index in trends. The "more" footer comes after them.
			if (position > trends.size())
				return;
			// A trend with a trip id fetches that trip by id; otherwise the poster's profile is
			// fetched, with Tag "0" or "1" chosen as for avatar taps.
			if (trends.get(position-1).tripid!=null&&!trends.get(position-1).tripid.equals("")) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("TripID", trends.get(position-1).tripid);
				HttpFactory.request(Type.SEARCHTRIPBYTRIPID, paramsMap, MessageView.this);
				IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
			}else {
				if (Configs.sysuser!=null&&Configs.sysuser.uid.equals(trends.get(position-1).uid+"")) {
					uid = trends.get(position-1).uid+"";
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("UID", trends.get(position-1).uid+"");
					paramsMap.put("Tag", "0");
					HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
					IDialog.showDialog(MessageView.this, "正在加载数据......");
				}else{
					uid = trends.get(position-1).uid+"";
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("UID", trends.get(position-1).uid+"");
					paramsMap.put("Tag", "1");
					HttpFactory.request(Type.GETPERSONINFO, paramsMap, MessageView.this);
					IDialog.showDialog(MessageView.this, getResources().getString(R.string.loading));
				}
			}
		}
	};
	
	
	/** 查找更多 */
	private void moreView(){
		// Builds the footer as 12sp centred text, full width and 60 pixels high; it must run
		// before the footer is added to the list.
		searchMore = new TextView(this);
		searchMore.setText(getResources().getString(R.string.searchmoreinfor));
		searchMore.setTextSize(12);
		searchMore.setTextColor(Color.parseColor("#9EB6C6"));
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,60));
	}

	private View.OnClickListener	menulistener	= new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The menu button toggles the inherited menu through
													// isShown, show and cancel, and also closes any open
													// popup.
													if (!isShown())
														show();
													else
														cancel();
													if (popupWindow != null && popupWindow.isShowing()) {
														popupWindow.dismiss();
													}
												}
											};

	@Override
	protected void onMenuAction(int num) {
		// Menu actions: 2 does nothing, 5 closes the screen only when nobody is signed in, 6 asks
		// whether to exit, and any other value closes the screen.
		switch (num) {
		case 2:
			break;
		case 5:
			if (Configs.sysuser == null) {
				finish();
			}
			break;
		case 6:
			// While Configs.tripid is set, the dialog warns about the running trip and has no
			// cancel button; confirming sets Configs.close to 1, stops the services, clears the
			// stored uid and finishes.
			if (Configs.tripid!=null) {
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.triping);
				closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Configs.close = 1;
						if (LocationService.isRunning) {
							Intent locationservice = new Intent(MessageView.this, LocationService.class);
							stopService(locationservice);
						}
						NotifyManager.cancelAllNotify(MessageView.this);
						Intent batteryService = new Intent(MessageView.this,BatteryService.class);
						stopService(batteryService);
						Editor userdata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
						userdata.putString("uid", null);
						userdata.commit();
						finish();
					}
				});
				closeApplication.show();
			}else {
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.close_app);
				closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In the plain exit path, StringUtil state and the signed-in user are also
						// cleared before the services are stopped and the stored uid is removed.
						StringUtil.reset();
						Configs.sysuser = null;
						if (LocationService.isRunning) {
							Intent locationservice = new Intent(MessageView.this, LocationService.class);
							stopService(locationservice);
						}
						NotifyManager.cancelAllNotify(MessageView.this);
						Intent batteryService = new Intent(MessageView.this,BatteryService.class);
						stopService(batteryService);
						Editor userdata = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
						userdata.putString("uid", null);
						userdata.commit();
						finish();
					}
				});
				closeApplication.setNegativeButton(R.string.cancel, null);
				closeApplication.show();
			}
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The hardware menu key toggles the same menu as the button; returning true keeps the
		// options menu enabled.
		if (!isShown())
			show();
		else
			cancel();
		return true;
	}
}
