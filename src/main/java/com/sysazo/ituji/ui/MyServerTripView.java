/*
 * Shows a paged list of trips received from the server, or the liked list when click is 4,
 * starting from the TripInfo passed in the launching intent. Scrolling to the footer row raises
 * Configs.curpage and sends an HttpFactory request. The reply comes back through onFinish, which
 * either appends a page to currenttrips or replaces it, then rebinds the single adapter. The
 * adapter and listeners all read the shared fields currenttrips, click and tripinfo, so onFinish
 * must update those before it calls setAdapter. onCreate reads tripinfo.totalpage, so the intent
 * must carry a "tripinfo" extra.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every HttpFactory.request here passes this activity as the callback, so all replies arrive in
 * onFinish and are told apart by the action name.
 */
public class MyServerTripView extends Activity implements HttpCallback{
	private ListView listView = null;
	private Trip currenttrip;
	private TripInfo tripinfo;
	private UserInfo userinfo;
	private List<Trip> currenttrips;
	/**
	 * Row to scroll to after a rebind, computed as (page-1)*5, which assumes five trips per page;
	 * for page 3 that gives row 10.
	 */
	private int size = 0 ;
	/**
	 * Local copy of the static Configs.curpage, kept in step with it when a page is requested or a
	 * failed request is rolled back.
	 */
	private int page = 0 ;
	/**
	 * Set by onScroll when the last row, the footer, is on screen; onScrollStateChanged reads it
	 * to decide whether to fetch.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * False while a page request is in flight, which stops onScroll from arming another fetch;
	 * onFinish resets it on both success and failure.
	 */
	private boolean loadBool = true;
	private TextView toptitle;
	/**
	 * List kind from the extras, defaulting to 0: values 0, 2, 3 and 4 pick the title, and 4 also
	 * switches rows to the mode_item_1 layout and paging to GOODLIST.
	 */
	private int click;
	private RelativeLayout gotohome,gotoup;
	private ImageView line,nogonkai,nowant;
	private Button ok;
	private Button gotop,goback;
	/**
	 * Read from the "gonkai" extra; 1 or 2 picks which empty-state view shows, and -1 shows none
	 * of them.
	 */
	private int gongkai = -1;
	/**
	 * Five catalog badge drawables indexed by the numeric trip.catalog; larger values are mapped
	 * to index 0 before lookup.
	 */
	private final int[] catalogs = new int[] {
		R.drawable.bd1,R.drawable.bd2,R.drawable.bd3,R.drawable.bd4,R.drawable.bd5
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mynettrip);
        
        // closepage is cleared on entry; both empty-state buttons set it to 1 before leaving for
        // another screen.
        page = Configs.curpage;
        Configs.closepage=0;
        listView = (ListView) findViewById(R.id.listview);
        toptitle = (TextView) findViewById(R.id.top_title);
        line = (ImageView) findViewById(R.id.right_line_v);
        nogonkai = (ImageView) findViewById(R.id.nogonkaitrip);
        gotoup = (RelativeLayout) findViewById(R.id.gotoup);
        ok = (Button) findViewById(R.id.ok);
        
        nowant = (ImageView) findViewById(R.id.nowant);
        gotohome = (RelativeLayout) findViewById(R.id.gotohome);
        gotop = (Button) findViewById(R.id.gotop);
        goback = (Button) findViewById(R.id.goback);
        
        goback.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
			}});
        // All four fields are filled only when a tripinfo extra exists; getInt returns 0 for a
        // missing "click" or "gonkai" key.
        Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (extras.getSerializable("tripinfo")!=null) {
				tripinfo = (TripInfo) extras.getSerializable("tripinfo");
				click = extras.getInt("click");
				gongkai = extras.getInt("gonkai");
				userinfo = (UserInfo) extras.getSerializable("userinfo");
				currenttrips = tripinfo.trips;
			}
		}
		if(click==4){
			line.setVisibility(View.GONE);
		}
		else{
			line.setVisibility(View.VISIBLE);
		}
		// The footer and scroll paging are added only while pages remain; with curpage 2 the list
		// jumps to row 5, the first row of page 2.
		if(tripinfo.totalpage>Configs.curpage){
			 moreView();
			listView.addFooterView(searchMore);
			listView.setOnScrollListener(scrollListener);
			size = (page-1)*5;
			listView.setSelection(size);
		}
		// A non-empty list hides every empty-state view; otherwise click and gongkai together
		// decide which empty-state view and button are shown.
		if(currenttrips!=null&&currenttrips.size()>0){
			nogonkai.setVisibility(View.GONE);
			gotoup.setVisibility(View.GONE);
			gotohome.setVisibility(View.GONE);
			nowant.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		}
		else {
			if(click==4){
				line.setVisibility(View.GONE);
				nogonkai.setVisibility(View.GONE);
				gotoup.setVisibility(View.GONE);
				// When gongkai is 2 the gotop button goes back to HomeView, clearing activities
				// above it, with currentlayout set to 0.
				if(gongkai==2){
					gotohome.setVisibility(View.VISIBLE);
					nowant.setVisibility(View.GONE);
					gotop.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Configs.currentlayout = 0;
							Configs.closepage = 1;
							Intent intent = new Intent(MyServerTripView.this,HomeView.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MyServerTripView.this.startActivity(intent);
							finish();
						}});
				}
				else if(gongkai==1){
					nowant.setVisibility(View.VISIBLE);
					gotohome.setVisibility(View.GONE);
				}
			}
			else{
				line.setVisibility(View.GONE);
				gotohome.setVisibility(View.GONE);
				nowant.setVisibility(View.GONE);
				// When gongkai is 2 the ok button opens MylocalTripView with currentlayout set to
				// 1, then closes this screen.
				if(gongkai==2){
					gotoup.setVisibility(View.VISIBLE);
					nogonkai.setVisibility(View.GONE);
					
					ok.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Configs.currentlayout = 1;
							Configs.closepage = 1;
							Intent intent = new Intent(MyServerTripView.this,MylocalTripView.class);
							MyServerTripView.this.startActivity(intent);
						
							finish();
						}});
				}
				else if(gongkai==1){
					nogonkai.setVisibility(View.VISIBLE);
					gotoup.setVisibility(View.GONE);
				}
			}
			
		}
		if(click==0){
			toptitle.setText(getResources().getString(R.string.publics));
		}
		else if(click==2){
			toptitle.setText(getResources().getString(R.string.privates));
		}
		else if(click==3){
			toptitle.setText(getResources().getString(R.string.friends));
		}
		else if(click==4){
			toptitle.setText(getResources().getString(R.string.want));
		}
	    
		// Registered after the adapter so that taps on trip rows open the detail screen.
		listView.setOnItemClickListener(listListener);
    }


	private TextView searchMore;
	/**
	 * Builds a new footer TextView on each call; callers remove the old footer first so the list
	 * holds only one.
	 */
	private void moreView(){
		 searchMore = new TextView(this);
		 searchMore.setText(getResources().getString(R.string.searchmoreinfor));
		 searchMore.setTextSize(12);
		 searchMore.setTextColor(Color.parseColor("#9EB6C6"));
		 searchMore.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		 searchMore.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 60));
	}
	
	/**
	 * Positions at or past currenttrips.size() belong to the footer and are ignored. Trips without
	 * a head icon borrow the one from the passed userinfo before they are sent to TripInfoView
	 * with flag 2.
	 */
	private OnItemClickListener listListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int num,
				long i) {
			if(num<currenttrips.size()){
				Trip trip = currenttrips.get(num);
				if(trip.headicon ==null){
					trip.headicon=userinfo.headicon;
				}
				Intent intent = new Intent(MyServerTripView.this,TripInfoView.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("trip", trip);
				bundles.putInt("flag", 2);
				intent.putExtras(bundles);
				MyServerTripView.this.startActivity(intent);
			}
		}};
		
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(click==4){
			HttpFactory.request(Type.GOODLISTS, HttpFactory.getParamForMyGood(Configs.curpage, userinfo.uid), this);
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
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Scrolling sets and clears isRefreshFoot, and stopping at the footer starts the next page
	 * request.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Holds the first visible row until a page reply resets it to (page-1)*5.
			size = firstVisibleItem;
			if(loadBool){
            	// With first row 6, 4 rows visible and 10 total (9 trips plus the footer), 6+4
            	// equals 10, so the footer is showing.
            	if(firstVisibleItem+visibleItemCount==totalItemCount){
                	isRefreshFoot = true;
                }
                else{
                	isRefreshFoot = false;
                }
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// load the next page once scrolling stops at the footer
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&isRefreshFoot){
				loadBool=false;
				isRefreshFoot=false;
				// curpage is raised before the request is sent; onFinish lowers it again if the
				// request fails.
				if(tripinfo.totalpage>Configs.curpage){
					page = Configs.curpage+1;
					Configs.curpage = page;
					// The liked list uses GOODLIST, which replaces the data with the new page,
					// while other lists use SEEMYTRIP, whose page is appended.
					if(click==4){
						HttpFactory.request(Type.GOODLIST, HttpFactory.getParamForMyGood(Configs.curpage, userinfo.uid), MyServerTripView.this);
						IDialog.showDialog(MyServerTripView.this, getResources().getString(R.string.loading));
					}
					else{
					    HttpFactory.request(Type.SEEMYTRIP, HttpFactory.getParamForMyTrip(page, userinfo.uid, click,""), MyServerTripView.this);
            			IDialog.showDialog(MyServerTripView.this, getResources().getString(R.string.loading));	
					}
				}
			}
		}};
		
	@Override
	public void onFinish(boolean status, String result, String action) {
		// Paging is re-enabled first, so a failed or odd reply never leaves the scroll listener
		// blocked.
		loadBool = true;
		if (status) {

			// Type.valueOf throws IllegalArgumentException unless action is exactly the name of a
			// Type constant.
			Type type = Type.valueOf(action);
			Gson gson = new Gson();
			TripInfo temptripinfo;
			switch (type) {
			// The new page is appended to the existing list and the footer is rebuilt if more
			// pages remain. After the rebind the list scrolls to the start of the new page, for
			// example row 5 for page 2. An empty page removes the footer.
			case SEEMYTRIP:
				IDialog.cancelDialog();
				temptripinfo = gson
						.fromJson(result, TripInfo.class);
				if(temptripinfo!=null&&temptripinfo.trips.size()>0){
					int l = temptripinfo.trips.size();
					 for(int i=0;i<l;i++){
						   Trip trip = temptripinfo.trips.get(i);
						   currenttrips.add(trip);
					  }
					 if(temptripinfo.totalpage>Configs.curpage){
						  listView.removeFooterView(searchMore);
						moreView();
						listView.addFooterView(searchMore);
					  }
					 listView.setAdapter(adapter);
					 listView.setOnScrollListener(scrollListener);
     			  	 size = (page-1)*5;
     			  	 listView.setSelection(size);
				}
				else{
					listView.removeFooterView(searchMore);
				}
				break;
			// Uses currenttrip, which the head icon click stored, to open MyselfView for the
			// signed-in user's own uid and OtherCenterView for anyone else.
			case GETPERSONINFO:
				IDialog.cancelDialog();
				
				UserInfo userinfos = gson.fromJson(result, UserInfo.class);
				if(Configs.sysuser!=null&&Configs.sysuser.uid.equals(currenttrip.uid+"")){
					Intent intent = new Intent(this, MyselfView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userinfo", userinfos);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(this, OtherCenterView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userinfo", userinfos);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			// Replaces the whole list with the returned page and keeps the footer; the footer is
			// removed first so that adding it back leaves only one.
			case GOODLIST:
				IDialog.cancelDialog();
				TripInfo tripinfos = gson
						.fromJson(result, TripInfo.class);
				tripinfo = tripinfos;
				click = 4;
				currenttrips  = tripinfo.trips;
				// The footer is removed and added again here.
				listView.removeFooterView(searchMore);
				listView.addFooterView(searchMore);
     			  	listView.setAdapter(adapter);
     			  	listView.setOnScrollListener(scrollListener);
     			  	size = (page-1)*5;
     			  	listView.setSelection(size);
				break;
			// The reply to the onResume reload, which shows no dialog, so none is cancelled here.
			// The footer and scroll paging are restored only if more pages remain, and the adapter
			// is set only when trips were returned.
			case GOODLISTS:
						
				TripInfo tripinfoes = gson
						.fromJson(result, TripInfo.class);
				tripinfo = tripinfoes;
				
				click = 4;
				currenttrips  = tripinfo.trips;
				if(currenttrips!=null&&currenttrips.size()>0){
					if(tripinfo.totalpage>Configs.curpage){
						listView.removeFooterView(searchMore);
						listView.addFooterView(searchMore);
     			  	 	listView.setOnScrollListener(scrollListener);
     			  	 	size = (page-1)*5;
     			  	 	listView.setSelection(size);
					}
     			  	listView.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}
		else {
			// For paging actions past page 1, a failure rolls curpage back; for example, a failed
			// fetch of page 3 returns both counters to 2.
			IDialog.cancelDialog();
			if((Type.SEEMYTRIP.name().equals(action)||Type.GOODLIST.name().equals(action))&&Configs.curpage>1){
				Configs.curpage = Configs.curpage-1;
				page = Configs.curpage;
			}
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads currenttrips and click on every call, so replacing either field and calling setAdapter
	 * again is enough to redraw.
	 */
	private BaseAdapter adapter = new BaseAdapter(){
		
		@Override
		public int getCount() {
			return currenttrips.size();
		}
		
		@Override
		public Trip getItem(int arg0) {
			return currenttrips.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		// Four recycling pools: 0 for the liked-list layout and 1 to 3 for the trip modes.
		@Override
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			// In the liked list every row uses one layout whatever its mode, so type 0 is returned
			// before mode is read.
			if(click==4){
				return 0;
			}
			int mode = currenttrips.get(position).mode;
			if(mode==2){
				return 2;
			}
			else if(mode==3){
				return 3;
			}
			return 1;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final Trip trip = getItem(position);
		 // Liked-list row: head icon, author, cover, catalog badge, and moment and comment counts.
		 if(click==4){
			 if(view==null){
				 view = getLayoutInflater().inflate(R.layout.mode_item_1, null);
			 }
			 ImageView headerView = (ImageView) view.findViewById(R.id.header_view);
			 ImageView tagView = (ImageView) view.findViewById(R.id.tag_view);
			 ImageView tripView = (ImageView) view.findViewById(R.id.icon_view);
			 TextView nameView = (TextView) view.findViewById(R.id.name_view);
			 TextView titleView = (TextView) view.findViewById(R.id.title_view);
			 TextView summaryView = (TextView) view.findViewById(R.id.summary_view);
			 TextView fromView = (TextView) view.findViewById(R.id.from_view);
			 TextView momentCountView = (TextView) view.findViewById(R.id.moment_count_view);
			 TextView pinluncountview = (TextView) view.findViewById(R.id.pinlun_count_view);
			 headerView.setImageResource(R.drawable.user_small);
			 // Icons whose URL contains the checked substring have /50/ replaced by /180/ and are
			 // cached under the trip uid plus .jpg.
			 if(trip.headicon!=null){
				 if (trip.headicon.indexOf("sina")>-1) {
						String path = trip.headicon.replace("/50/", "/180/");
						AsyncImageLoader userimgLoader = new AsyncImageLoader(MyServerTripView.this, headerView, path, 1,
								trip.uid+".jpg");
						userimgLoader.start();
					}
					else {
						String path = trip.headicon;
						// Other icons are cached under the last path segment, so ".../a/b.png" is
						// stored as "b.png".
						AsyncImageLoader userimgLoader = new AsyncImageLoader(MyServerTripView.this, headerView, path, 1,
								path.substring(path.lastIndexOf("/")+1,
										path.length()));
						userimgLoader.start();
					}
			 }
			 
			 // Tapping the avatar requests the author's profile with Tag "0" for the signed-in
			 // user and "1" for others; onFinish routes the result.
			 headerView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v){
					currenttrip = trip;
					if(Configs.sysuser!=null&&Configs.sysuser.uid.equals(trip.uid+"")){
						Map<String, String> paramsMap = new HashMap<String,String>();
		    			paramsMap.put("UID", trip.uid+"");
		    			paramsMap.put("Tag", "0");
		    			HttpFactory.request(Type.GETPERSONINFO, paramsMap, MyServerTripView.this);
		    			IDialog.showDialog(MyServerTripView.this, getResources().getString(R.string.loading));	
					}
					else
					{
						Map<String, String> paramsMap = new HashMap<String,String>();
		    			paramsMap.put("UID", trip.uid+"");
		    			paramsMap.put("Tag", "1");
		    			HttpFactory.request(Type.GETPERSONINFO, paramsMap, MyServerTripView.this);
		    			IDialog.showDialog(MyServerTripView.this, getResources().getString(R.string.loading));	
					}
				}});
			 // The default cover is decoded once and shared through BitmapManager under the key
			 // "cover"; if decoding runs out of memory, null is stored.
			 Bitmap bitmap = null;
				String cover = "cover";
		    	if(!BitmapManager.getInstance().isAvailable(cover)){
		    		try {
		    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
		    		}catch (OutOfMemoryError e) {
					}
		    		BitmapManager.getInstance().putBitmap(cover, bitmap);
		    	}
	    		bitmap = BitmapManager.getInstance().getBitmap(cover);
	    		tripView.setImageBitmap(bitmap);
	    		// The placeholder is shown at once, and the real cover, when set, is loaded
	    		// asynchronously over it.
	    		if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals("")){
	    			AsyncImageLoader imgLoader = new AsyncImageLoader(MyServerTripView.this, tripView, trip.s_DefaultImage, 0, "t");
	    			imgLoader.start();
	    		}
	    		// catalog must be an integer string. Values of 5 or more fall back to entry 0, since
	    		// catalogs holds five entries.
	    		int tag = Integer.parseInt(trip.catalog);
	    		if(tag>=catalogs.length){
	    			tag = 0;
	    		}
	    		tagView.setBackgroundResource(catalogs[tag]);
	    		nameView.setText(trip.nickname);
	    		// Title and summary colours depend on trip mode; any other mode leaves the
	    		// layout's colours unchanged.
	    		if(trip.mode==1){
					titleView.setTextColor(Color.parseColor("#B75D56"));
				}
				else if(trip.mode==2){
					titleView.setTextColor(Color.parseColor("#000000"));
					summaryView.setTextColor(Color.parseColor("#000000"));
				}
				else if(trip.mode==3){
					titleView.setTextColor(Color.parseColor("#ffffff"));
					summaryView.setTextColor(Color.parseColor("#ffffff"));
				}
	    		titleView.setText(trip.title);
	    		// The location, when present, comes before the creation time, separated by a
	    		// full-width space.
	    		if(trip.coordinate!=null&&!trip.coordinate.equals("")){
	    			summaryView.setText(trip.coordinate+"　"+trip.createtime);
	    		}
	    		else{
	    			summaryView.setText(trip.createtime);
	    		}
	    		if(trip.device!=null&&!trip.device.equals("")){
	    			fromView.setText(trip.device);
	    		}
	    		momentCountView.setTextColor(Color.parseColor("#9EB6C6"));
	    		momentCountView.setText("　"+trip.momentcount);
	    		// The comment count is shown only when positive, so a recycled row never keeps a
	    		// stale count.
	    		if(trip.commentcount>0){
	    			pinluncountview.setVisibility(View.VISIBLE);
		 			pinluncountview.setTextColor(Color.parseColor("#9EB6C6"));
		 			pinluncountview.setText("　"+trip.commentcount);
	    		}
	    		else{
	    			pinluncountview.setVisibility(View.GONE);
	    		}
		 }
		 else{
				
				// The layout is picked by trip.mode when a row is inflated; getItemViewType makes the
				// list hand back only recycled views of the same layout.
				if(view==null){
					if(trip.mode==2){
						view = getLayoutInflater().inflate(R.layout.mynettrip_item_2, null);
					}
					else if(trip.mode==3){
						view = getLayoutInflater().inflate(R.layout.mynettrip_item_3, null);
					}
					else{
						view = getLayoutInflater().inflate(R.layout.mynettrip_item_1, null);
					}
				}
				TextView title = (TextView) view.findViewById(R.id.title_view);
				TextView summary = (TextView)view.findViewById(R.id.summary_view);
				ImageView tripimg = (ImageView) view.findViewById(R.id.icon_view);
				TextView tab1 = (TextView) view.findViewById(R.id.tab1);
				TextView tab2 = (TextView) view.findViewById(R.id.tab2);
				TextView tab3 = (TextView) view.findViewById(R.id.tab3);
				ImageView tags = (ImageView) view.findViewById(R.id.tag_view);
				TextView des = (TextView)view.findViewById(R.id.des_view);
				
				Bitmap bitmap = null;
				String cover = "cover";
		    	if(!BitmapManager.getInstance().isAvailable(cover)){
		    		try {
		    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_default);
		    		}catch (OutOfMemoryError e) {
					}
		    		BitmapManager.getInstance().putBitmap(cover, bitmap);
		    	}
	    		bitmap = BitmapManager.getInstance().getBitmap(cover);
				tripimg.setImageBitmap(bitmap);
				// Besides null and empty, the literal text "null" also counts as having no cover.
				if(trip.s_DefaultImage!=null&&!trip.s_DefaultImage.equals("")&&!trip.s_DefaultImage.equals("null")){
					AsyncImageLoader imgLoader = new AsyncImageLoader(MyServerTripView.this, tripimg, trip.s_DefaultImage, 0, "t");
					imgLoader.start();
				}
				if(trip.mode==1){
					title.setTextColor(Color.parseColor("#B75D56"));
				}
				else if(trip.mode==2){
					title.setTextColor(Color.parseColor("#000000"));
					summary.setTextColor(Color.parseColor("#000000"));
				}
				else if(trip.mode==3){
					title.setTextColor(Color.parseColor("#ffffff"));
					summary.setTextColor(Color.parseColor("#ffffff"));
				}
				
				title.setText(trip.title);
				if(trip.coordinate!=null&&!trip.coordinate.equals("")){
					summary.setText(trip.coordinate+"　"+trip.modifytime);
				}
				else{
					summary.setText(trip.modifytime);
				}
				// An empty or missing catalog uses badge 0, and values of 5 or more fall back to
				// 0.
				int tag = 0;
				if(trip.catalog!=null&&!trip.catalog.equals("")){
					tag = Integer.parseInt(trip.catalog);
					if(tag>=5){
						tag = 0;
					}
				}
				Drawable d = getResources().getDrawable(catalogs[tag]);
				tags.setImageDrawable(d);
				// triptime must be an integer string; TimeUtil turns it into the display text.
				tab1.setText(TimeUtil.gettime(MyServerTripView.this,Integer.parseInt(trip.triptime)));
				int len;
				// Only the digits before any decimal point are used. For "1534.7", len is 1534,
				// 1534/1000 gives 1.534, and "#0.0" formats that as "1.5" with the gl suffix;
				// under 1000 the metres value is shown with the mi suffix.
				if(trip.triplength!=null&&!trip.triplength.equals("")){
					if (trip.triplength.indexOf(".") > -1) {
						len = Integer.parseInt(trip.triplength.substring(0,
								trip.triplength.indexOf(".")));
					} else {
						len = Integer.parseInt(trip.triplength);
					}
					
					if(len==0){
						tab2.setText(len+getResources().getString(R.string.mi));
					}
					else if (len >= 1000) {
						double kilo = len / (double) 1000;
						String str = new DecimalFormat("#0.0").format(kilo);
						tab2.setText(str+getResources().getString(R.string.gl));
					} else {
						tab2.setText(len+getResources().getString(R.string.mi));
					}
				}
				else{
					// A missing length is shown as zero with the mi suffix.
					tab2.setText("0"+getResources().getString(R.string.mi));
				}
				
				tab3.setText(trip.momentcount+"");
				
				// The description row is collapsed when there is no text, so recycled rows do not
				// keep old text.
				if(trip.describe!=null&&!trip.describe.equals("")){
					des.setVisibility(View.VISIBLE);
					des.setText(trip.describe);
				}
				else{
					des.setVisibility(View.GONE);
				}
		 }
		return view;
		}};
}
