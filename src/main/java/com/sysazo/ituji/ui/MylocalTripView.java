/*
 * Lists the trips stored in the local DBHelper database ten rows at a time, lets the user delete,
 * edit or re-upload each one, and starts or resumes trip recording. onCreate wires the views and
 * picks the unfinished trip to continue, while onResume and scrolling to the bottom call initData,
 * which fills currenttrips for the anonymous adapter. Upload taps send a BATCHQUERYTRIP request
 * through HttpFactory, and onFinish reads each returned trip's uploadstatus to open UploadSetView,
 * start an ImageUpload or mark the trip state 5. Much of the flow reads and writes static Configs
 * fields that other activities also use.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.Uploader;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.ImageUpload;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.StringUtil;
import com.sysazo.ituji.tools.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地无视图点列表展示类
 * 包含删除、重传、编辑三个功能
 */

public class MylocalTripView extends BaseActivity implements HttpCallback{
	
	/**界面组件*/ 
	private Button menu;
	private Button start;
	private ListView listView = null;
	private ImageView line;
	
	/**列表项数据*/
	private int size = 0;
	/**
	 * One-based page number for queryAllTripDataforPage; onResume and a delete reset it to 1, and
	 * the scroll listener increments it.
	 */
	private int page = 1;//分页处理
	/**
	 * Rows requested per page; it is also the step used to compute the scroll position after a
	 * reload.
	 */
	private int num = 10;
	/**
	 * Set by onScroll when the last item, footer included, is on screen; read when scrolling stops
	 * to decide whether to load the next page.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Cleared just before a next page is requested and set again by initData, so onScroll stops
	 * updating isRefreshFoot while a page load is being triggered.
	 */
	private boolean loadBool = true;
	
	private DBHelper db;
	/**
	 * Rows returned by the latest page query, copied into currenttrips.
	 */
	private Trip[] strip;
	/**
	 * Footer row shown under the list while a full page came back, hinting that more rows may
	 * follow.
	 */
	private TextView searchMore;
	/**
	 * All rows loaded so far across pages; it backs the adapter and the item click handler, and is
	 * rebuilt from scratch whenever page 1 is loaded.
	 */
	private List<Trip> currenttrips;
	private ImageView notrip;
	
	
	/**
	 * Unfinished trip found in onCreate, which the start button continues; it stays null when the
	 * database returns none.
	 */
	private Trip temptrips;//继续行程用
	private Trip[] datatrips;
	/**
	 * System rows from the database; onFinish passes systemInfos[0].active to ImageUpload.
	 */
	private SystemInfo[] systemInfos;
	/**
	 * Three-slot array handed to every ImageUpload started from onFinish.
	 */
	private int[] check = new int[3];
	/**
	 * Device model string passed on to ImageUpload.
	 */
	private String device;
	
	/**列表分类图标数组*/
	private final int[] catalogs = { R.drawable.bd1, R.drawable.bd2,
			R.drawable.bd3, R.drawable.bd4, R.drawable.bd5 };
	
	/**
	 * Indexed by the one-character file name of a trip's s_DefaultImage in getView; a name of "3"
	 * shows feeling_3_big.
	 */
	private final int[] mood = { R.drawable.feeling_0_big, R.drawable.feeling_1_big,
			R.drawable.feeling_2_big, R.drawable.feeling_3_big,
			R.drawable.feeling_4_big, R.drawable.feeling_5_big,
			R.drawable.feeling_6_big, R.drawable.feeling_7_big,
			R.drawable.feeling_8_big, R.drawable.feeling_9_big};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**布局文件*/
		setContentView(R.layout.mylocaltrip);

		/** 初始化界面组件*/
		this.menu = (Button) this.findViewById(R.id.menu);
		this.start = (Button) this.findViewById(R.id.start);
		this.listView = (ListView) this.findViewById(R.id.listview);
		this.line = (ImageView) this.findViewById(R.id.right_line_v);
		this.notrip = (ImageView) this.findViewById(R.id.notrip);
		device = Build.MODEL;
		
		
		/**初始化DB*/
		db = new DBHelper(this);
		// The helper is created and then getInstance is called before any query runs.
		db.getInstance();

		Configs.closepage = 0;
		
		systemInfos = db.querySystemData();
		
		// Loads page 1 so the list is filled before the start button state is decided.
		initData(page);
		
		// Picks the start button background: Configs.check equal to 1 and a non-null
		// Configs.tripid are checked first, and only when neither holds are unfinished trips read
		// from the database.
		if (Configs.check == 1) {
			start.setBackgroundResource(R.drawable.starttrips);
		} 
		else {
			if (Configs.tripid != null) 
				start.setBackgroundResource(R.drawable.striping);
			else {
				// Keeps the first unfinished trip as temptrips and closes every other one with
				// overtrip; with three rows returned, index 0 is kept and indexes 1 and 2 are
				// closed, so at most one remains to continue.
				datatrips = db.querystartTripData();
				
				if(datatrips != null && datatrips.length >0) {
					int l = datatrips.length;
					temptrips = datatrips[0];
					if(datatrips != null && l > 0) {
						for(int i = 1;i< l;i++)
							db.overtrip(datatrips[i].tripid);
					}
				}

				if (temptrips == null)
					start.setBackgroundResource(R.drawable.starttrips);
				else {
					if (temptrips.check == 2)
						start.setBackgroundResource(R.drawable.starttrips);
					else
						start.setBackgroundResource(R.drawable.starttrips);
				}
			}
		}
		// The menu button toggles the BaseActivity menu, a row tap opens its moments, and the
		// start button runs the start or continue flow.
		menu.setOnClickListener(this.menulistener);
		listView.setOnItemClickListener(listListener);
		// 开始行程
		start.setOnClickListener(foundGPSListener);
		
	}
	
	
	//服务器查询或上传行程
	public void checkuploadforone(String tripid){
		// Asks the server about one trip; the answer arrives in onFinish under BATCHQUERYTRIP,
		// which decides between a full upload and a picture upload.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("TripID",tripid);
		HttpFactory.request(Type.BATCHQUERYTRIP, paramsMap, this);
	}
	//服务器查询或上传行程
	public void checkupload(){
		// Joins the ids of every loaded trip with a trailing comma, such as "a,b," for two trips;
		// with no trips loaded the TripID parameter is left out entirely.
		Map<String, String> paramsMap = new HashMap<String, String>();
		/**行程编号*/
		String tripstr = "";

		if(this.currenttrips !=null &&this.currenttrips.size() > 0 ) {
			int l = this.currenttrips.size();
			for(int j=0 ; j<l ; j++){
				tripstr += this.currenttrips.get(j).tripid + ",";
			}
		}
		if(!tripstr.equals("")){
			paramsMap.put("TripID", tripstr);
		}
		
		HttpFactory.request(Type.BATCHQUERYTRIP, paramsMap, this);
		
	}
	
	/**
	 * 初始化行程列表
	 * @param page
	 * 
	 */
	private void initData(int page){
		// Reads one page of num rows; page 1 replaces currenttrips, while any later page appends
		// to what is already there.
		this.strip = this.db.queryAllTripDataforPage(page, num);
		loadBool = true;
		if(page == 1)
			this.currenttrips = new ArrayList<Trip>();
		if (this.strip != null && this.strip.length > 0) {
			int l = this.strip.length;
			for (int i = 0; i < l; i++) {
				Trip trip = this.strip[i];
				if(i==0)
						page = trip.type;
				this.currenttrips.add(trip);
			}
			// A page of at least 10 rows means more may follow, so the footer is rebuilt and
			// attached again; removing it first keeps a single footer on the list.
			if (l >= 10) {//判断当前是否已经全部完毕
				this.listView.removeFooterView(searchMore);
				moreView();
				listView.addFooterView(searchMore);
				listView.setOnScrollListener(scrollListener);
				// Scroll target after the adapter is set again: the first row of the page just
				// loaded, so page 3 with 10 rows per page gives 20.
				size = (this.page-1) * this.num;
			} 
			
			// The adapter is set again on every load, which resets the list, and setSelection then
			// moves back to the saved position.
			if (this.currenttrips != null && this.currenttrips.size() > 0) {
				this.line.setVisibility(View.VISIBLE);
				this.notrip.setVisibility(View.GONE);
				this.listView.setAdapter(adapter);
				listView.setSelection(size);
			} else {
				this.line.setVisibility(View.GONE);
				this.notrip.setVisibility(View.VISIBLE);
			}
			loadBool = true;
			
		} else {
			if (this.currenttrips != null && this.currenttrips.size() > 0) {
				this.line.setVisibility(View.VISIBLE);
				this.notrip.setVisibility(View.GONE);
				this.listView.setAdapter(adapter);
				listView.setSelection(size);
			} else {
				this.line.setVisibility(View.GONE);
				this.notrip.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Builds a new footer TextView each time with a fixed height of 60 pixels, centred text and a
	 * muted colour.
	 */
	private void moreView() {
		searchMore = new TextView(this);
		searchMore.setText(getResources().getString(R.string.searchmoreinfor));
		searchMore.setTextSize(12);
		searchMore.setTextColor(Color.parseColor("#9EB6C6"));
		searchMore.setGravity(Gravity.CENTER);
		searchMore.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 60));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading from page 1 on every resume brings in changes made by the edit, upload and
		// moment screens.
		page = 1;
		initData(page);
		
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
		boolean result = true;
		switch (keyCode) {
		// Back returns to HomeView, clearing the activities above it, and resets
		// Configs.currentlayout to 0.
		case KeyEvent.KEYCODE_BACK:
			Configs.currentlayout = 0;
			Intent intent = new Intent(MylocalTripView.this, HomeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Toggles the custom menu from BaseActivity instead of building a system menu; returning
		// true keeps the key event handled.
		if (isShown()) {
			cancel();
		} else {
			show();
		}
		return true;

	}

	@Override
	protected void onMenuAction(int actionID) {
		switch (actionID) {
		case 1:
			break;
		// Action 5 closes this screen only when no user is signed in.
		case 5:
			if(Configs.sysuser == null){
				finish();
			}
			break;
		// Action 6 exits the app; while a trip is recording, confirming sets Configs.close to 1
		// and keeps the signed-in user instead of resetting it.
		case 6:
			if(Configs.tripid != null){
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(
						MylocalTripView.this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.triping);
				closeApplication.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Configs.close = 1;
						
						// The location service is stopped only when it reports itself running,
						// while the battery service and notifications are always stopped.
						if (LocationService.isRunning) {
							Intent locationservice = new Intent(
									MylocalTripView.this,
									LocationService.class);
							MylocalTripView.this
									.stopService(locationservice);
						}
						Intent batteryService = new Intent(
								MylocalTripView.this,
								BatteryService.class);
						MylocalTripView.this.stopService(batteryService);
						NotifyManager
								.cancelAllNotify(MylocalTripView.this);

						SharedPreferences.Editor userdata = MylocalTripView.this
								.getSharedPreferences("data", 0)
								.edit();
						// Clears the stored uid in the "data" preferences before closing.
						userdata.putString("uid", null);
						userdata.commit();
						
						finish();
						
					}
				});
				closeApplication.show();
			}
			else{
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(
						MylocalTripView.this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.close_app);
				closeApplication.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Exiting without a recording trip also resets StringUtil and signs
							// the user out through Configs.sysuser.
							StringUtil.reset();
							Configs.sysuser = null;
							
							if (LocationService.isRunning) {
								Intent locationservice = new Intent(
										MylocalTripView.this,
										LocationService.class);
								MylocalTripView.this
										.stopService(locationservice);
							}
							Intent batteryService = new Intent(
									MylocalTripView.this,
									BatteryService.class);
							MylocalTripView.this.stopService(batteryService);
							NotifyManager
									.cancelAllNotify(MylocalTripView.this);

							SharedPreferences.Editor userdata = MylocalTripView.this
									.getSharedPreferences("data", 0)
									.edit();
							userdata.putString("uid", null);
							userdata.commit();
							
							finish();
						}
					});
				closeApplication.setNegativeButton(R.string.cancel, null);
				closeApplication.show();
			}
			break;
		// Any other action simply closes this screen.
		default:
			finish();
			break;
		}
	}
	

	private View.OnClickListener foundGPSListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets the location service flag before any of the start paths below run.
			LocationService.CHECK = 0; 
			// When Configs.check is 1, Configs.goon is set and this screen closes, handing back to
			// the previous screen; a recording trip also just closes it.
			if (Configs.check == 1) {
				Configs.goon = 1;
				finish();
			} else {
				if (Configs.tripid != null) {
					finish();
				} else {
					SharedPreferences userdata = getSharedPreferences("data", 0);
					// Battery level stored in the "data" preferences; 1 to 20 blocks a new trip,
					// while 0, which is also the default when nothing was stored, lets it start.
					int level = userdata.getInt("batterylevel", 0);
					if (level > 0 && level <= 20) {
						Dialog dialogs = new AlertDialog.Builder(
								MylocalTripView.this)
								.setTitle(R.string.tishi)
								.setMessage(R.string.starttripfail)
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create();
						dialogs.show();
					} else {
						MobclickAgent.onEvent(MylocalTripView.this, "TripStart");
						// No unfinished trip: open ChooseTypeView for a new trip, marked with
						// Configs.gpsfrom 2 and no trip icon.
						if (temptrips == null) {
							Configs.gpsfrom = 2;
							Configs.tripicon = null;
							Intent intent = new Intent(MylocalTripView.this,ChooseTypeView.class);
							startActivity(intent);
							finish();
						} else {
							// A trip with check 2 is continued at once without a prompt; goontrip
							// reopens it in the database before its values are copied into
							// Configs.
							if (temptrips.check == 2) {
								db.goontrip(temptrips.tripid);
								Configs.tripid = temptrips.tripid;
								Configs.startlocstr = temptrips.coordinate;
								Configs.countstr = temptrips.momentcount;
								// triplength goes through both Integer.parseInt and
								// Double.parseDouble, so it must hold a whole number here or a
								// NumberFormatException is thrown; the count fields below are
								// parsed the same way.
								Configs.lengthstrs = Integer
										.parseInt(temptrips.triplength);
								Configs.lengthstr = Double
										.parseDouble(temptrips.triplength);
								Configs.starttriptime = temptrips.createtime;
								Configs.time = Integer
										.parseInt(temptrips.triptime);

								Configs.pictime = Integer
										.parseInt(temptrips.picmomentcount);
								Configs.mestime = Integer
										.parseInt(temptrips.messagemomentcount);
								Configs.calltime = Integer
										.parseInt(temptrips.callmomentcount);

								// The icon is copied only when the path is non-empty and not the
								// literal text "null", so a missing image keeps the current
								// Configs.tripicon.
								if (temptrips.s_DefaultImage != null
										&& !temptrips.s_DefaultImage.equals("")
										&& !temptrips.s_DefaultImage
												.equals("null")) {
									Configs.tripicon = temptrips.s_DefaultImage;
								}

								Intent intent = new Intent(MylocalTripView.this,StarttripView.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
							} else {
								// 判断是否继续行程
								AlertDialog.Builder startApplication = new AlertDialog.Builder(MylocalTripView.this);
								startApplication.setTitle(R.string.tishi);
								startApplication.setMessage(R.string.unfinishtrip);
								startApplication.setPositiveButton(
										R.string.goontrip,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Copies the same fields as the check 2 path, but
												// does not call goontrip first.
												Configs.tripid = temptrips.tripid;
												Configs.startlocstr = temptrips.coordinate;
												Configs.countstr = temptrips.momentcount;
												Configs.lengthstrs = Integer
														.parseInt(temptrips.triplength);
												Configs.lengthstr = Double
														.parseDouble(temptrips.triplength);
												Configs.starttriptime = temptrips.createtime;
												Configs.time = Integer
														.parseInt(temptrips.triptime);
												Configs.pictime = Integer
														.parseInt(temptrips.picmomentcount);
												Configs.mestime = Integer
														.parseInt(temptrips.messagemomentcount);
												Configs.calltime = Integer
														.parseInt(temptrips.callmomentcount);

												if (temptrips.s_DefaultImage != null
														&& !temptrips.s_DefaultImage
																.equals("")
														&& !temptrips.s_DefaultImage
																.equals("null")) {
													Configs.tripicon = temptrips.s_DefaultImage;
												}

												Intent intent = new Intent(MylocalTripView.this,StarttripView.class);
												intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												finish();
											}
										});
								startApplication.setNegativeButton(R.string.newtrip, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Choosing a new trip closes the old one and resets the
										// "removefirst" preference to 0 before opening
										// ChooseTypeView.
										db.overtrip(temptrips.tripid);
										
										SharedPreferences.Editor sharedata = getSharedPreferences("data",0).edit();
										sharedata.putInt("removefirst", 0);
										sharedata.commit();
										Configs.tripicon = null;
										Intent intent = new Intent(MylocalTripView.this,ChooseTypeView.class);
										startActivity(intent);
										finish();
									}
								});
								startApplication.show();
							}
						}
					}
				}
			}
		}
	};
	
	/**菜单按键事件*/
	private View.OnClickListener menulistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//判断菜单是否显示
			if (!isShown()) {
				show();
			} else {
				cancel();
			}
		}
	};
	
	/**点击整个列表的布局事件*/
	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// A tap on the footer gives a position equal to the list size, and it is ignored here.
			if (position >= MylocalTripView.this.currenttrips.size())
				return;
			final Trip trip = MylocalTripView.this.currenttrips.get(position);
			Intent intent = new Intent(MylocalTripView.this, LocMomentView.class);
			Bundle bb = new Bundle();
			// The whole Trip is passed as a Serializable extra for LocMomentView to read.
			bb.putSerializable("trip", trip);
			intent.putExtras(bb);
			startActivity(intent);
		}
	};
	
	
	
	/**实现滚动事件*/
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Remembers the first visible row so the next reload can restore it through
			// setSelection.
			size = firstVisibleItem;
			if (loadBool) {
				// Bottom reached when the visible rows end at the total, such as 6 visible from
				// index 5 out of 11 items including the footer.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
					isRefreshFoot = true;
				else
					isRefreshFoot = false;
			} 
			

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A next page is loaded only after scrolling stops with the bottom in view, not while
			// the list is still moving.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (isRefreshFoot) {
					loadBool = false;
						page++;
						initData(page);
				}
			}
			
		}
	};
	
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return currenttrips.size();
		}

		@Override
		public Trip getItem(int i) {
			return currenttrips.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types match the three row layouts, so a recycled row is always reused
			// with the layout of the same mode.
			return 3;
		}

		@Override
		public int getItemViewType(int i) {
			int mode = currenttrips.get(i).mode;
			// Maps mode 2 to type 1, mode 3 to type 2 and any other mode to type 0, in the same
			// order as the inflate choices in getView.
			return mode == 2 ? 1 : (mode == 3 ? 2 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/** 没有view传入的时候 */
			final Trip trip = getItem(position);
			if (convertView == null) {
				// The row layout is chosen by mode when a new view is inflated. Recycled views
				// come from the same mode through the declared view types.
				if (trip.mode == 2) {
					/** 初始化自定义view */
					convertView = getLayoutInflater().inflate(
							R.layout.myloctrip_item_2, null);
				} else if (trip.mode == 3) {
					convertView = getLayoutInflater().inflate(
							R.layout.myloctrip_item_3, null);
				} else {
					convertView = getLayoutInflater().inflate(
							R.layout.myloctrip_item_1, null);
				}
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.title_view);
			TextView summary = (TextView) convertView
					.findViewById(R.id.summary_view);
		    ImageView tripimg = (ImageView) convertView.findViewById(R.id.icon_view);
			ImageView moodimg = (ImageView) convertView.findViewById(R.id.icon_view1);
			ImageView uploadedimg = (ImageView) convertView.findViewById(R.id.uploaded);
			TextView tab1 = (TextView) convertView.findViewById(R.id.tab1);
			TextView tab2 = (TextView) convertView.findViewById(R.id.tab2);
			TextView tab3 = (TextView) convertView.findViewById(R.id.tab3);
			ImageView tags = (ImageView)convertView.findViewById(R.id.tag_view);
			TextView tag_time_view = (TextView) convertView.findViewById(R.id.tag_time_view);
			TextView upload = (TextView) convertView.findViewById(R.id.b1);
			TextView edit = (TextView)convertView.findViewById(R.id.b2);
			TextView delete = (TextView)convertView.findViewById(R.id.b3);
			TextView des = (TextView) convertView.findViewById(R.id.des_view);
			
			// Shows the first 16 characters of createtime, which must be at least that long or
			// substring throws.
			tag_time_view.setText(trip.createtime.substring(0, 16));
			
			//删除列表本地行程
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder showdelete = new AlertDialog.Builder(MylocalTripView.this);
					showdelete.setTitle(R.string.tishi);
					showdelete.setMessage(R.string.delete);
					showdelete.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							// Moments are deleted by tripid and the trip row by its local id, then
							// the list reloads from page 1.
							db.deleteOneTripMomentData(trip.tripid);
							db.deleteOneTripData(trip.id);
							page = 1;
							initData(page);
						}
					});
					showdelete.setNegativeButton(R.string.cancel, null);			
					showdelete.show();
				}
			});
			
			//编辑列表行程
			if(trip.upstate ==5){
				edit.setVisibility(View.GONE);
				edit.setOnClickListener(null);
			}
			else{
				edit.setVisibility(View.VISIBLE);
				edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MylocalTripView.this, EditTripView.class);
						Bundle bb = new Bundle();
						bb.putString("tripid", trip.tripid);
						intent.putExtras(bb);
						startActivity(intent);
					}
				});
			}
			
			
			//重新上传列表行程
			if (trip.upstate == 5) {
				uploadedimg.setVisibility(View.VISIBLE);
				upload.setVisibility(View.VISIBLE);
				upload.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						checkuploadforone(trip.tripid);
					}
				});
				
			} else {
				uploadedimg.setVisibility(View.GONE);
				upload.setVisibility(View.VISIBLE);
				upload.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MylocalTripView.this, UploadSetView.class);
						Bundle bb = new Bundle();
						bb.putString("tripid", trip.tripid);
						bb.putString("flag", "2");
						intent.putExtras(bb);
						startActivity(intent);
					}
				});
			}
			
			// catalog is parsed as an index from 0 to 4 into catalogs.
			int tag = Integer.parseInt(trip.catalog);
			Drawable d = getResources().getDrawable(catalogs[tag]);
			tags.setImageDrawable(d);
			
			// triptime must be an integer string, turned into display text by TimeUtil.gettime.
			tab1.setText(TimeUtil.gettime(MylocalTripView.this,Integer.parseInt(trip.triptime)));
			if(trip.triplength !=null && !trip.triplength.equals("")) {
				// Lengths under 1000 are shown as whole units with the R.string.mi suffix; 1000
				// and above are divided by 1000 with one decimal and the R.string.gl suffix, so
				// 1500 shows as "1.5".
				int len = Integer.parseInt(trip.triplength);
				if(len == 0 )
					tab2.setText(new StringBuilder().append(len).append(MylocalTripView.this.getResources().getString(R.string.mi)).toString());
				else if (len >= 1000) {
					double kilo = len / 1000.0;
					String lengthstr = new DecimalFormat("#0.0").format(kilo);
					tab2.setText(new StringBuilder().append(lengthstr).append(MylocalTripView.this.getResources().getString(R.string.gl)).toString());
				} else
					tab2.setText(new StringBuilder().append(len).append(MylocalTripView.this.getResources().getString(R.string.mi)).toString());
			}
			else
				tab2.setText("0"+MylocalTripView.this.getResources().getString(R.string.mi));
			tab3.setText(new StringBuilder().append(trip.momentcount).toString());
			
			Bitmap bitmap = null;
			// One default cover bitmap is decoded once and cached under the key "cover"; if
			// decoding runs out of memory, null is cached and later rows get a null image.
			String cover = "cover";
			if (!BitmapManager.getInstance().isAvailable(cover)) {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
				} catch (OutOfMemoryError e) {

				}
				BitmapManager.getInstance().putBitmap(cover, bitmap);
			}
			
			bitmap = BitmapManager.getInstance().getBitmap(cover);
			tripimg.setImageBitmap(bitmap);
			if (trip.s_DefaultImage != null && !trip.s_DefaultImage.equals("")) {
				
				final String img = trip.s_DefaultImage;
				// Takes the text after the last "/"; a name longer than one character is loaded as
				// an image through BitmapManager, while a single character is read as a mood
				// digit, so ".../7" shows feeling_7_big.
				String tpath = trip.s_DefaultImage.substring(img.lastIndexOf("/") + 1, img.length());
				if (tpath.length() > 1) {
					moodimg.setVisibility(View.GONE);
					tripimg.setVisibility(View.VISIBLE);
					tripimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					BitmapManager.getInstance().putBitmap(img, 2);
					Bitmap bitmaps = BitmapManager.getInstance().getBitmap(img);
					// Falls back to the default cover while the cached image is not ready.
					if (bitmaps != null) {
						tripimg.setImageBitmap(bitmaps);
					} else {
						tripimg.setImageBitmap(bitmap);
					}
				} else {
					moodimg.setVisibility(View.VISIBLE);
					tripimg.setVisibility(View.GONE);
					int m = Integer.parseInt(tpath);
					moodimg.setImageResource(mood[m]);
					moodimg.setScaleType(ImageView.ScaleType.CENTER);
				}
			} else {
				moodimg.setVisibility(View.GONE);
				tripimg.setVisibility(View.GONE);
			}

			// Mode 2 rows get black text and mode 3 white, while other modes only recolour the
			// title.
			if (trip.mode == 2) {
				title.setTextColor(Color.parseColor("#000000"));
				summary.setTextColor(Color.parseColor("#000000"));
			} else if (trip.mode == 3) {
				title.setTextColor(Color.parseColor("#ffffff"));
				summary.setTextColor(Color.parseColor("#ffffff"));
			} else
				title.setTextColor(Color.parseColor("#B75D56"));
			title.setText(trip.title);
			//地点和最后修改时间显示
			if(trip.coordinate == null || trip.coordinate.equals("")){
				summary.setText(trip.modifytime);
			}
			else{
				summary.setText(new StringBuilder().append(trip.coordinate).append("\u3000").append(trip.modifytime).toString());
			}
			//行程内容显示
			if(trip.describe == null || trip.describe .equals("")){
				des.setVisibility(View.GONE);
			}
			else{
				des.setVisibility(View.VISIBLE);
				des.setText(trip.describe );
			}

			return convertView;
		}
	};
	
	/**上传行程网络回调*/
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		// The thread name carries the Type name of the finished request.
		if (success) {
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();

			switch (type) {

			case BATCHQUERYTRIP:
				Uploader uploader = gson.fromJson(respond, Uploader.class);
				List<Trip> uploadtrips = uploader.trips;
				if (uploadtrips != null && uploadtrips.size() > 0) {
					int l = uploadtrips.size();
					for(int u = 0;u<l;u++){
						int uploadstatus = uploadtrips.get(u).uploadstatus;
						// Status 0 means the server lacks the trip: trip and moment states are
						// reset to 0 and UploadSetView opens for each such trip in the response.
						if (uploadstatus == 0) {
							//服务器0表示没有 再次上传
							db.updateTripState(0, uploadtrips.get(u).tripid);
							db.upTripmomentstatus(0, uploadtrips.get(u).tripid);
							Intent intent = new Intent(MylocalTripView.this, UploadSetView.class);
							Bundle bb = new Bundle();
							bb.putString("tripid",uploadtrips.get(u).tripid );
							bb.putString("flag", "2");
							intent.putExtras(bb);
							startActivity(intent);
						} 
						else{
							// Otherwise only moments still in status 0 need sending; if any exist
							// the trip goes to state 1 and an ImageUpload thread starts, else it
							// goes to state 5 and an already-uploaded notice is shown.
							Moment[] tmoments = db.queryAllMomentforupload(uploadtrips.get(u).tripid,0);
							if(tmoments != null && tmoments.length > 0){
								db.updateTripState(1, uploadtrips.get(u).tripid);
								ImageUpload upload = new ImageUpload(MylocalTripView.this, check, 1,uploadtrips.get(u).tripid, device,systemInfos[0].active);
								upload.start();
							}
							else{
								db.updateTripState(5, uploadtrips.get(u).tripid);
								Toast.makeText(MylocalTripView.this, R.string.alreadyupload, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		} else {
			// Any failed request shows the network error toast and changes no stored state.
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}

}
