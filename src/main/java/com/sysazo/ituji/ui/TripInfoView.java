/*
 * Shows the details of one trip as a list whose header is inflated from one of three layouts
 * chosen by trip.mode, with the trip's comments as the rows below it. onCreate reads the Trip and
 * flag from the intent extras, builds the header and calls show(), which fills the header,
 * attaches the adapter and scroll listener and wires every click listener. The buttons and the
 * scroll listener send HttpFactory requests with this activity as callback, and onFinish
 * dispatches on the returned thread name, parses the JSON with Gson and then updates the screen,
 * the trip object and the local database, or starts another screen. Comment paging state (page,
 * allpage and the static Configs.curpage) is shared between the scroll listener and onFinish, and
 * onResume re-reads the trip from DBHelper so counts stored elsewhere are shown again.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.CommentInfo;
import com.sysazo.ituji.domain.MomentInfo;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.HttpRequest;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.TimeUtil;
import com.sysazo.ituji.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行程详情界面
 *
 */
public class TripInfoView extends Activity implements HttpCallback {
	public static final int REQUEST_CODE = 2000;
	/**返回按钮*/
	private Button goback;
	/**行程详情列表容器*/
	private ListView listView;
	/**
	 * 行程详情的标题栏
	 */
	private TextView share,wantgo,like,pinlun;
	/**
	 * content_mode1
	 */
	private TextView tab1;
	/**
	 * tab2 gets the formatted trip duration, tab3 the distance and tab4 the moment count; tab1
	 * above gets the catalog label and icon, all set in show().
	 */
	private TextView tab2;
	private TextView tab3;
	private TextView tab4;
	private TextView title;
	/**
	 * Shows the comment count; set by show() and again whenever a page of comments arrives in
	 * onFinish.
	 */
	private TextView momcount;
	/**
	 * The mode-specific header added to the list as a header view; all header widgets below are
	 * looked up inside it, not in the activity layout.
	 */
	private View contentView;
	/**
	 * want and good show the trip's want-to-go and like counts; they are rewritten after
	 * successful GOOD, CANCELGOOD and LIKE responses.
	 */
	private TextView want;
	private TextView good;
	
	/**
	 * header_mode3
	 */
	private TextView summary;
	private TextView description;
	private ImageView play;
	/**
	 * Shown as the count followed by the st12 string, and only visible when there is at least one
	 * comment.
	 */
	private TextView pinlun_title;

	private TextView username;
	private TextView address;

	/**游记*/
	private Trip trip;
	/*** 游记列表 */
	private Trip[] trips;	

	/*** 评论列表容器 */
	private List<Comment> comments;

	/**
	 * 游记封面的view
	 */

	private ImageView headIconView;
	/**
	 * Trip cover image; tapping it, like tapping play, requests the moment list.
	 */
	private ImageView tripIcon;
	/**
	 * catalogs and triptypes are parallel arrays indexed by trip.catalog; show() falls back to
	 * index 0 when the value is 5 or more, so catalog "7" shows the first label and icon.
	 */
	private final int[] catalogs = { R.drawable.mytrip_tag_0,
			R.drawable.mytrip_tag_1,R.drawable.mytrip_tag_2,
			R.drawable.mytrip_tag_3, R.drawable.mytrip_tag_4};
	private final int[] triptypes = { R.string.triptype1,
			R.string.triptype2,R.string.triptype3,R.string.triptype4, R.string.triptype5};


	/**
	 * 评论表情
	 */
	private FaceUtil faceutil;
	/**
	 * 屏幕宽度
	 */

	private int width = 0;
	/**
	 * 请求类
	 */
	private HttpRequest request = null;
	/**
	 * 界面跳转判断参数
	 */
	private int flag = -1;
	/**
	 * First visible list position recorded by onScroll; show() restores it with setSelection, so
	 * re-showing on resume keeps the scroll place.
	 */
	private int size = 0;
	/**
	 * 判断是否滑动底部，刷新数据
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Gates onScroll: isRefreshFoot is only recalculated while this is true.
	 */
	private boolean loadBool = true;
	/**
	 * 当前页
	 * 总共的页数
	 */
	private int page = 0;
	/**
	 * Number of comment pages of ten; computed in onCreate and later replaced by the server's
	 * pagenum.
	 */
	private int allpage = 0;
	private boolean register = false;
	/**
	 * WeChat API handle created and registered in onCreate; register keeps the result of
	 * registerApp.
	 */
	private IWXAPI api;
	/**
	 * Local database holding trip rows; re-read on resume and updated when comment, want or like
	 * counts change.
	 */
	private DBHelper db;
	/**
	 * 防止多次点击
	 */
	private boolean clickable = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// trip must be read from the extras before the header is inflated, because trip.mode picks
		// the layout, and show() must run only after every widget below is looked up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tripinfo);
		// Screen width in pixels, used by momentlistener to pick the image size requested from the
		// server.
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		width = display.widthPixels;
		db = new DBHelper(this);
		db.getInstance();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);// 填写  appid  
		register = api.registerApp("YOUR_WX_APP_ID");
		faceutil = new FaceUtil(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 行程
			trip = (Trip) extras.getSerializable("trip");
			// Page count is a ceiling division by ten, e.g. 23 comments give 23/10 = 2, plus 1 for
			// the remainder 3, so 3 pages.
			flag = extras.getInt("flag");
			if(trip.comments != null && trip.comments.size() > 0){
				comments = trip.comments;
				allpage = (comments.size()/10);
				if(comments.size()%10 > 0){
					allpage = (comments.size()/10) + 1;
				}
			}else{
				allpage = 0;
			}
		}

		listView = (ListView) findViewById(R.id.listview);
		goback = (Button)findViewById(R.id.goback);

		/**
		 * 行程详情的标题栏
		 */
		share = (TextView)findViewById(R.id.menu1);
		wantgo = (TextView)findViewById(R.id.menu2);
		like = (TextView)findViewById(R.id.menu3);
		pinlun = (TextView)findViewById(R.id.menu4);

		/**
		 * 根据模式加载相应的header_view
		 */
		
		if(trip.mode == 1){
			// Modes 1, 2 and 3 use their own layouts; any other mode falls back to the mode 1
			// layout.
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tripinfo_mode1, null);
		}else if(trip.mode == 2){
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tripinfo_mode2, null);
		}else if(trip.mode == 3){
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tripinfo_mode3, null);
		}else{
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tripinfo_mode1, null);
		}

		/**
		 * 游记封面的view
		 */
		headIconView = (ImageView)contentView.findViewById(R.id.header_view);
		// The same ids are looked up whichever header layout was inflated.
		username = (TextView)contentView.findViewById(R.id.nickname);
		address = (TextView)contentView.findViewById(R.id.address);
		tab1 = (TextView)contentView.findViewById(R.id.tab1);
		tab2 = (TextView)contentView.findViewById(R.id.tab2);
		tab3 = (TextView)contentView.findViewById(R.id.tab3);
		tab4 = (TextView)contentView.findViewById(R.id.tab4);
		
		tripIcon = (ImageView)contentView.findViewById(R.id.icon_view);
		title = (TextView)contentView.findViewById(R.id.title_view);
		momcount = (TextView)contentView.findViewById(R.id.pinlun_count_view);

		want = (TextView)contentView.findViewById(R.id.want_count_view);
		good = (TextView)contentView.findViewById(R.id.good_count_view);
		
		summary = (TextView)contentView.findViewById(R.id.summary_view);
		description = (TextView)contentView.findViewById(R.id.description_view);
		play = (ImageView)contentView.findViewById(R.id.play_view);
		pinlun_title = (TextView)contentView.findViewById(R.id.pinlun_title_view);

		/**
		 * 设置游记的样式
		 */
		if(trip.mode == 1){
			// Mode 1 colors only the title; modes 2 and 3 also color the summary. show() repeats
			// this so a trip reloaded on resume gets the same styling.
			title.setTextColor(Color.parseColor("#B75D56"));
		}else if(trip.mode == 2){
			title.setTextColor(Color.parseColor("#000000"));
			summary.setTextColor(Color.parseColor("#000000"));
		}else if(trip.mode == 3){
			title.setTextColor(Color.parseColor("#ffffff"));
			summary.setTextColor(Color.parseColor("#ffffff"));
		}

		// Added before show() calls setAdapter; older Android versions require header views to be
		// added before an adapter is set.
		listView.addHeaderView(contentView);



		show();

		/**
		 * 返回
		 */
		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(request != null){
					// Cancels only the request last stored in the request field; QUERYGOOD and
					// GETPERSONINFO calls are not stored there.
					request.cancel();
				}
				finish();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Logged out, the want button defaults to "want" and leads to login; logged in, QUERYGOOD
		// asks the server whether this user already marked the trip, and onFinish sets the button
		// from the answer.
		if (Configs.sysuser == null) {
			wantgo.setText("想去");
			wantgo.setOnClickListener(wantlistener);
		} else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", new StringBuilder(String.valueOf(
					Configs.sysuser.uid)).toString());
			paramsMap.put("TripID", trip.tripid);
			HttpFactory.request(Type.QUERYGOOD, paramsMap, this);
		}
		
		// Reloads the trip by its local id so counts saved in the database elsewhere are shown;
		// when a row is found show() runs again and, if logged in, sends a second QUERYGOOD.
		trips = db.querytrip(trip.id);
		if (trips != null && trips.length > 0) {
			trip = trips[0];
			if(trip != null){
				show();
			}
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

	/**
	 * 物理按键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels the stored request, re-enables clicks and finishes; returning true
		// consumes the key, while other keys go to the default handling.
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(request != null){
				clickable = true;
				request.cancel();
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		// Reset on every callback, success or not, so the moment button accepts a tap again after
		// any response.
		clickable = true;
		if (success) {
			// The thread name is expected to be a Type constant name; Type.valueOf throws
			// IllegalArgumentException for any other string.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case COMMENTLIST:
				IDialog.cancelDialog();
				// The first page of comments is handed to PinlunListView together with the trip
				// instead of being shown here.
				final CommentInfo info = gson.fromJson(respond,CommentInfo.class);
				Intent commentintent = new Intent(this, PinlunListView.class);
				Bundle commentbundle = new Bundle();
				commentbundle.putSerializable("trip", trip);
				commentbundle.putSerializable("commentinfo", info);
				commentintent.putExtras(commentbundle);
				startActivity(commentintent);
				break;
			case COMMENTLIST1:
				IDialog.cancelDialog();
				final CommentInfo curcommentinfo = gson.fromJson(respond,CommentInfo.class);
				// Page 1 fills the list and each later page is appended to it. The server's pagenum
				// then overrides the locally computed page count.
				if (page == 1) {
					comments = new ArrayList<Comment>();
				}
				comments.addAll(curcommentinfo.comment);
				allpage = curcommentinfo.pagenum;
				if (comments != null && comments.size() > 0) {
					// The server's comment total is saved locally and shown both in the header
					// count and the comment title.
					db.updateBorrowtrip(trip.id, curcommentinfo.commentnum);
					pinlun_title.setVisibility(View.VISIBLE);
						momcount.setText(" " + curcommentinfo.commentnum);
						pinlun_title.setText(new StringBuilder(String.valueOf(curcommentinfo.commentnum)).append(getResources().getString(R.string.st12)).toString());
					
					allpage = curcommentinfo.pagenum;
					adapter.notifyDataSetChanged();
					listView.setOnScrollListener(scrollListener);
					if (page == 1) {
						// The header view takes position 0, so position 2 is the second comment
						// row; only the first page scrolls there.
						listView.setSelection(2);
					}
			} 
				break;
			case GOOD:
				IDialog.cancelDialog();
				
				Result result = gson.fromJson(respond, Result.class);
				// ret 1 switches the button to its cancel state, adds one to want and saves it; -1
				// and 0 show different messages, and other values show nothing.
				if (result.ret == 1) {
					Toast.makeText(this, R.string.st8, Toast.LENGTH_SHORT).show();
					wantgo.setTextColor(Color.parseColor("#ffffff"));
					wantgo.setText(getResources().getString(R.string.st9));
					wantgo.setOnClickListener(nowantlistener);
					int count = trip.want + 1;
					trip.want = count;
					db.updateBorrowtripgood(trip.id, count);
					want.setText(" " + trip.want);
				} else if (result.ret == -1) {
					Toast.makeText(this, R.string.st10,Toast.LENGTH_SHORT) .show();
				} else if (result.ret == 0) {
					Toast.makeText(this, R.string.st11,Toast.LENGTH_SHORT).show();
				}
				break;
			case LIKE:
				IDialog.cancelDialog();
				
				Result result2 = gson.fromJson(respond, Result.class);
				// ret 1 adds one to likecount and saves it; -1 means a repeat vote and -2 a
				// failure; other values show nothing.
				if (result2.ret == 1) {
					int likes = trip.likecount + 1;
					trip.likecount = likes;
					db.updateBorrowtriplike(trip.id, likes);
					good.setText(" " + trip.likecount);
					Toast.makeText(this, R.string.votesuccess,Toast.LENGTH_SHORT).show();
				} else if (result2.ret == -1) {
					Toast.makeText(this, R.string.repatevote,Toast.LENGTH_SHORT).show();
				} else if (result2.ret == -2) {
					Toast.makeText(this, R.string.votefail, Toast.LENGTH_SHORT) .show();
				}
				break;
			case QUERYGOOD:
				// No dialog is dismissed here because QUERYGOOD requests never show one; ret 1
				// means the user already marked the trip, so the button offers cancelling.
				Result result1 = gson.fromJson(respond, Result.class);
				if (result1.ret == 1) {
					wantgo.setText(getResources().getString(R.string.st9));
					wantgo.setOnClickListener(nowantlistener);
				} else {
					wantgo.setText(getResources().getString(R.string.want));
					wantgo.setOnClickListener(wantlistener);
				}
				break;

			case CANCELGOOD:
				IDialog.cancelDialog();
				
				Result result5 = gson.fromJson(respond, Result.class);
				if (result5.ret == 1) {
					Toast.makeText(this, R.string.st13,Toast.LENGTH_SHORT).show();
					wantgo.setTextColor(Color.parseColor("#ffffff"));
					flag = 0;
					wantgo.setText(getResources().getString(R.string.want));
					wantgo.setOnClickListener(wantlistener);
					// The decrement is clamped so want never goes below 0, e.g. want 0 stays 0 and
					// want 3 becomes 2.
					if (trip.want >= 1) {
						trip.want = trip.want - 1;
					} else {
						trip.want = 0;
					}
					db.updateBorrowtripgood(trip.id, trip.want);

					want.setText(" " + trip.want);
				} else {
					Toast.makeText(this, R.string.st14,Toast.LENGTH_SHORT).show();
				}
				break;

			case GETPERSONINFO:
				IDialog.cancelDialog();
				
				final UserInfo userinfos = gson.fromJson(respond,
						UserInfo.class);
				// The profile screen opens with NEW_TASK and CLEAR_TOP; the Tag sent in the
				// request decides whose view of the profile is returned.
				Intent personalintent = new Intent(this,
						OtherCenterView.class);
				Bundle personalbundle = new Bundle();
				personalbundle.putSerializable("userinfo", userinfos);
				personalintent.putExtras(personalbundle);
				personalintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(personalintent);
				break;
			case MOMENTLIST:
				IDialog.cancelDialog();
				MomentInfo momentinfo = gson.fromJson(respond,MomentInfo.class);
				try{
					Intent intent = new Intent(this, MomentView.class);
					Bundle bundle = new Bundle();
					// The paths and moments travel through the static Configs fields, not the
					// bundle, so MomentView reads them from there; a null paths value makes the
					// StringBuffer constructor throw, which is caught and logged below.
					StringBuffer paths = new StringBuffer(momentinfo.paths);
					Configs.paths = paths;
					Configs.moments = momentinfo.moments;
					bundle.putSerializable("trip", trip);
					intent.putExtras(bundle);
					startActivity(intent);
					Log.e("forward to momentlistView", "000000000");
				}catch(Exception e){
					Log.e("error to string", e.toString());
				}
				break;
			}
		} else {
			IDialog.cancelDialog();
			// A failed comment page rolls page back by one so the next idle scroll asks for the
			// same page again, e.g. page 3 fails and both page and Configs.curpage return to 2.
			if (Type.COMMENTLIST1.name().equals(threadName) && page > 1) {
				page = page - 1;
				Configs.curpage = page;
			}
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 滚动监听器
	 */
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any non-idle state re-enables bottom detection; reaching idle while the list end was
			// visible clears loadBool and may load more comments.
			if(scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				loadBool = true;
			}
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if(isRefreshFoot) {
					loadBool = false;
					// With comments loaded, more are requested only while the trip's comment total
					// exceeds the loaded count; with no list yet, any positive total triggers a
					// request.
					if(comments != null && trip != null){
						if (trip.commentcount > comments.size()) {
							// allpage 0 means no page count is known yet, so page 1 is requested;
							// in onFinish page 1 replaces the list rather than appending.
							if(allpage == 0){
								page = 1;
								Configs.curpage = page;
								request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(1, trip.tripid), TripInfoView.this);
								IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
							}else{
								// Ten or fewer comments fit in one page, so page 1 is requested
								// again and replaces the list.
								if(trip.commentcount <= 10){
									page = 1;
									Configs.curpage = page;
									request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(1, trip.tripid), TripInfoView.this);
									IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
								}else{
									if(page + 1 <= allpage){
										// Next page comes from Configs.curpage, e.g. curpage 1 and
										// allpage 3 request page 2; once page reaches allpage
										// nothing more is sent.
										page = Configs.curpage + 1;
										Configs.curpage = page;
										request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(page, trip.tripid), TripInfoView.this);
										IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
									}
								}
							}
						}
					}else{
						if(trip.commentcount > 0){
							if(allpage == 0){
								page = 1;
								Configs.curpage = page;
								request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(1, trip.tripid), TripInfoView.this);
								IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
							}else{
								if(trip.commentcount <= 10){
									page = 1;
									Configs.curpage = page;
									request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(1, trip.tripid), TripInfoView.this);
									IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
								}else{
									if(page + 1 <= allpage){
										page = Configs.curpage + 1;
										Configs.curpage = page;
										request = HttpFactory.request(Type.COMMENTLIST1,HttpFactory.getParamForPinlun(page, trip.tripid), TripInfoView.this);
										IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
									}
								}
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			size = firstVisibleItem;
			// loadBool is cleared on each idle scroll and set true again when scrolling restarts.
			// In between, isRefreshFoot keeps whatever value it had at that moment.
			if(loadBool){
				// The list end is visible when the last visible index reaches the total, which
				// counts the header, e.g. header plus 10 comments gives 11, reached by first 5 and
				// 6 visible.
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		}
	};
	
	/**
	 * 点击监听器
	 */
	private OnClickListener infoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag is "0" when the trip's author is the logged-in user and "1" otherwise; both
			// branches send GETPERSONINFO for the trip's uid.
			if (Configs.sysuser != null
					&& Configs.sysuser.uid.equals(new StringBuilder(
							String.valueOf(trip.uid)).toString())) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID",
						new StringBuilder(String.valueOf(trip.uid)).toString());
				paramsMap.put("Tag", "0");
				HttpFactory.request(Type.GETPERSONINFO, paramsMap,
						TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
			} else {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID",
						new StringBuilder(String.valueOf(trip.uid)).toString());
				paramsMap.put("Tag", "1");
				HttpFactory.request(Type.GETPERSONINFO, paramsMap,
						TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
			}
		}
	};

	/**
	 * 弹出动态
	 */
	private OnClickListener momentlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// clickable blocks repeated taps until onFinish runs for the request.
			if(clickable){
				clickable = false;
				MobclickAgent.onEvent(TripInfoView.this, "ViewTripDetailInfo");
				Configs.huadong = 0;
				// Width 320 gives "320_480", 480 gives "480_800", 800 gives "640_960"; any other
				// width, e.g. 720, keeps "320_480".
				String size = "320_480";
				if(width == 320){
					size = "320_480";
				}else if(width == 480){
					size = "480_800";
				}else if(width == 800){
					size = "640_960";
				}
				request = HttpFactory.request(Type.MOMENTLIST,HttpFactory.getParamForMoment(trip.tripid,new StringBuilder(String.valueOf(trip.uid)).toString(),size),TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
			}
		}
	};
	
	/**
	 * 微信分享
	 */
	private OnClickListener sharelistener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Sharing opens WXEntryActivity with the current trip in the bundle.
			Intent intent = new Intent(TripInfoView.this, WXEntryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("trip", trip);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	};
	
	
	/**
	 * 点击想去
	 */
	private OnClickListener wantlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logged out, the tap opens LoginView with Configs.from set to 0; logged in, the want
			// button is highlighted and GOOD is sent with Tag "0", the user, the trip's author and
			// the trip id.
			if (Configs.sysuser == null) {
				Configs.from = 0;
				Intent intent = new Intent(TripInfoView.this, LoginView.class);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(TripInfoView.this, "TripWantGo");
				share.setTextColor(Color.parseColor("#ffffff"));
				wantgo.setTextColor(Color.parseColor("#9EB6C6"));
				like.setTextColor(Color.parseColor("#ffffff"));
				pinlun.setTextColor(Color.parseColor("#ffffff"));
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("Tag", "0");
				paramsMap.put("UID",new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
				paramsMap.put("HostUID",new StringBuilder(String.valueOf(trip.uid)).toString());
				paramsMap.put("TripID", trip.tripid);
				request = HttpFactory.request(Type.GOOD, paramsMap,TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.st6));

			}
		}
	};

	/**
	 * 点击取消想去
	 */
	private OnClickListener nowantlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing when logged out; otherwise sends CANCELGOOD for this user and trip.
			if (Configs.sysuser != null) {
				share.setTextColor(Color.parseColor("#ffffff"));
				wantgo.setTextColor(Color.parseColor("#9EB6C6"));
				like.setTextColor(Color.parseColor("#ffffff"));
				pinlun.setTextColor(Color.parseColor("#ffffff"));
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID", new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
				paramsMap.put("TripID", trip.tripid);
				request = HttpFactory.request(Type.CANCELGOOD, paramsMap,TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.st7));
			}
		}
	};

	/**
	 * 点赞监听器
	 */
	private OnClickListener likelistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged out, the tap opens LoginView; logged in, the like button is highlighted and
			// LIKE is sent with the user, the trip's author and the trip id.
			if (Configs.sysuser == null) {
				Configs.from = 0;
				Intent intent = new Intent(TripInfoView.this, LoginView.class);
				startActivity(intent);
			} else {
				share.setTextColor(Color.parseColor("#ffffff"));
				wantgo.setTextColor(Color.parseColor("#ffffff"));
				like.setTextColor(Color.parseColor("#9EB6C6"));
				pinlun.setTextColor(Color.parseColor("#ffffff"));
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID", new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
				paramsMap.put("HostUID",new StringBuilder(String.valueOf(trip.uid)).toString());
				paramsMap.put("TripID", trip.tripid);
				request = HttpFactory.request(Type.LIKE, paramsMap,TripInfoView.this);
				IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
			}
		}
	};

	/**点击评论*/
	private OnClickListener commentlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			share.setTextColor(Color.parseColor("#ffffff"));
			wantgo.setTextColor(Color.parseColor("#ffffff"));
			like.setTextColor(Color.parseColor("#ffffff"));
			pinlun.setTextColor(Color.parseColor("#9EB6C6"));
			// Resets the shared page counter and asks for page 1; the COMMENTLIST response opens
			// the separate comment list screen.
			Configs.curpage = 1;
			request = HttpFactory.request(Type.COMMENTLIST,HttpFactory.getParamForPinlun(1, trip.tripid), TripInfoView.this);
			IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
		}
	};

	/**
	 * 评论列表的适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			// An empty or null list gives no rows, so only the header shows.
			return comments != null ? comments.size() : 0;
		}
		
		@Override
		public Comment getItem(int position) {
			return comments.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView, so every widget is reset below before new data is applied.
			final Comment comment = getItem(position);
			if(convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
			}
			
			/**
			 * 评论列表的信息
			 */
			ImageView headerView = (ImageView)convertView.findViewById(R.id.header_view);
			TextView nameView = (TextView)convertView.findViewById(R.id.username);
			TextView timeView = (TextView)convertView.findViewById(R.id.time_view);
			TextView commentView = (TextView)convertView.findViewById(R.id.comment_view);
			
			// The placeholder is set first so a recycled row does not keep the previous comment's
			// avatar while the new one loads.
			headerView.setImageResource(R.drawable.user_small);
			if(comment.headicon != null && !comment.headicon.equals("")){
				// Avatars whose URL contains "sina" get "/50/" replaced with "/180/" and are
				// cached as uid.jpg; others are cached under the last path segment, e.g.
				// ".../a/b.png" gives "b.png".
				if(comment.headicon.indexOf("sina") > -1){
					String path = comment.headicon.replace("/50/", "/180/");
					AsyncImageLoader userimgLoader = new AsyncImageLoader(TripInfoView.this,headerView,path,1,new StringBuilder(String.valueOf(comment.uid)).append(".jpg").toString());
					userimgLoader.start();
				}else{
					String path = comment.headicon;
					AsyncImageLoader userimgLoader = new AsyncImageLoader(TripInfoView.this,headerView,path,1,path.substring(path.lastIndexOf("/")+1, path.length()));
					userimgLoader.start();
				}
			}
			// A new listener is set on each bind so it captures this row's comment; Tag "0" marks
			// the logged-in user's own profile.
			headerView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if (Configs.sysuser != null
							&& Configs.sysuser.uid.equals(new StringBuilder(
									String.valueOf(comment.uid)).toString())) {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID",
								new StringBuilder(String.valueOf(comment.uid)).toString());
						paramsMap.put("Tag", "0");
						HttpFactory.request(Type.GETPERSONINFO, paramsMap,
								TripInfoView.this);
						IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
					} else {
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("UID",
								new StringBuilder(String.valueOf(comment.uid)).toString());
						paramsMap.put("Tag", "1");
						HttpFactory.request(Type.GETPERSONINFO, paramsMap,
								TripInfoView.this);
						IDialog.showDialog(TripInfoView.this, getResources().getString(R.string.loading));
					}
				}});
			nameView.setText(comment.nickname);
			// Formats the comment's create time relative to the current time.
			String time = TimeUtil.getTimetosecond(TripInfoView.this, TimeUtil.gettime(),comment.createtime);
			timeView.setText(time);
			// Cleared first because the row may be recycled and a comment may have no text.
			commentView.setText("");
			if(comment.comment != null){
				faceutil.hasTextToFace(commentView,comment.comment);
			}
			return convertView;
		}
	};

	/**
	 * Fills every header widget from trip, attaches the adapter and scroll listener and wires the
	 * click listeners; called from onCreate and again from onResume after reloading the trip.
	 */
	public void show(){

		int tag = Integer.parseInt(trip.catalog);
		if(tag >= triptypes.length){
			tag = 0;
		}
		tab1.setText(getResources().getString(triptypes[tag]));
		Drawable d = getResources().getDrawable(catalogs[tag]);
		tab1.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		// Whole seconds come from triptime, e.g. "125.7" gives "125" and "" gives "0".
		String seconds = "0";
		if(trip.triptime.indexOf(".") > -1){
			seconds = trip.triptime.substring(0, trip.triptime.indexOf("."));
		}else if(! trip.triptime.equals("")){
			seconds = trip.triptime;
		}else{
			seconds = "0";
		}
		String totaltime = TimeUtil.gettime(this,Integer.parseInt(seconds));
		tab2.setText(totaltime);

		// Distance is read as whole meters; 1000 or more is shown in kilometres with one decimal,
		// e.g. 1530 gives "1.5", and smaller values, including 0 and empty input, are shown as
		// meters.
		int mi = 0;
		if(trip.triplength != null && ! trip.triplength.equals("")){
			if(trip.triplength.indexOf(".") > -1){
				mi = Integer.parseInt(trip.triplength.substring(0, trip.triplength.indexOf(".")));
			}else{
				mi = Integer.parseInt(trip.triplength);
			}
			if (mi == 0) {
				tab3.setText(new StringBuilder(String.valueOf(mi)).append(getResources().getString(R.string.mi)).toString());
			} else {
				if (mi >= 1000) {
					double len = (double) mi / 1000;
					DecimalFormat fmt = new DecimalFormat("#0.0");
					String lens = fmt.format(len);
					tab3.setText(new StringBuilder(String.valueOf(lens)).append(getResources().getString(R.string.gl)).toString());
				} else {
					tab3.setText(new StringBuilder(String.valueOf(mi)).append(getResources().getString(R.string.mi)).toString());
				}
			}
		}else{
			tab3.setText("0" + getResources().getString(R.string.mi));
		}
		tab4.setText(new StringBuilder(String.valueOf(trip.momentcount)).toString());

		// The literal "null" is treated like a missing avatar; sina URLs and names without a dot
		// are cached as uid.jpg, others under their last path segment.
		if(trip.headicon != null && ! trip.headicon.equals("") && ! trip.headicon.equals("null")){
			if(trip.headicon.indexOf("sina") > -1){
				String path = trip.headicon.replace("/50/", "/180/");
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,headIconView,path,1,new StringBuilder(String.valueOf(trip.uid)).append(".jpg").toString());
				userimgLoader.start();
			}else if(trip.headicon.indexOf(".") > -1){
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,headIconView,trip.headicon,1,trip.headicon.substring(trip.headicon.lastIndexOf("/")+1, trip.headicon.length()));
				userimgLoader.start();
			}else{
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,headIconView,trip.headicon,1,new StringBuilder(String.valueOf(trip.uid)).append(".jpg").toString());
				userimgLoader.start();
			}
		}
		username.setText(trip.nickname);
		
		if(trip.location != null && ! trip.location.equals("")){
			address.setText(trip.location);
		}else{
			address.setText(getResources().getString(R.string.noplace));
		}
		
		// The default cover shows until the async loader replaces it, and is kept when no image
		// URL is set.
		tripIcon.setImageResource(R.drawable.trip_default);
		if(trip.s_DefaultImage != null && ! trip.s_DefaultImage.equals("") && ! trip.s_DefaultImage.equals("null")){
			AsyncImageLoader imgLoader = new AsyncImageLoader(this,tripIcon,trip.s_DefaultImage,0,"t");
			imgLoader.start();
		}
		
		/**
		 * 设置游记的样式
		 */
		if(trip.mode == 1){
			title.setTextColor(Color.parseColor("#B75D56"));
		}else if(trip.mode == 2){
			title.setTextColor(Color.parseColor("#000000"));
			summary.setTextColor(Color.parseColor("#000000"));
		}else if(trip.mode == 3){
			title.setTextColor(Color.parseColor("#ffffff"));
			summary.setTextColor(Color.parseColor("#ffffff"));
		}
		title.setText(trip.title);
		if(trip.coordinate != null && ! trip.coordinate.equals("")){
			// The coordinate and creation time are joined with a full-width space.
			summary.setText(new StringBuilder(String.valueOf(trip.coordinate)).append("　").append(trip.createtime).toString());
		}else{
			summary.setText(trip.createtime);
		}
		
		
		if(trip.describe != null && ! trip.describe.equals("")){
			description.setVisibility(View.VISIBLE);
			description.setText(trip.describe);
		}else{
			description.setVisibility(View.GONE);
		}
		momcount.setText(" " + trip.commentcount);

		if(trip.commentcount > 0){
			pinlun_title.setVisibility(View.VISIBLE);
			pinlun_title.setText(new StringBuilder(String.valueOf(trip.commentcount)).append(getResources().getString(R.string.st12)).toString());
		}else{
			pinlun_title.setVisibility(View.GONE);
		}
		good.setText(" " + trip.likecount);
		want.setText(" " + trip.want);
		// The adapter is reattached on every show() call, and the saved position is restored after
		// it.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setSelection(size);

		// Same want-button setup as onResume, so logged-in users get the button state from
		// QUERYGOOD.
		if (Configs.sysuser == null) {
			wantgo.setText(getResources().getString(R.string.want));
			wantgo.setOnClickListener(wantlistener);
		} else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", new StringBuilder(String.valueOf(Configs.sysuser.uid)).toString());
			paramsMap.put("TripID", trip.tripid);
			HttpFactory.request(Type.QUERYGOOD, paramsMap, this);
		}
		// The action and header buttons only respond after show() has run at least once.
		like.setOnClickListener(likelistener);
		share.setOnClickListener(sharelistener);
		tripIcon.setOnClickListener(momentlistener);
		play.setOnClickListener(momentlistener);
		pinlun.setOnClickListener(commentlistener);
		headIconView.setOnClickListener(infoListener);
	}
}
