/*
 * Shows a paged list of followed users handed in through the launching intent, and lets the user
 * open a profile or unfollow someone. Data enters in onCreate from a serialized RecommandInfo, the
 * adapter renders the shared follows list, and the scroll listener requests the next page once the
 * list comes to rest at its bottom. Every network call passes this activity as the callback, and
 * onFinish dispatches on the request type name to append a page, drop an unfollowed row or open
 * the profile screen. The page number is kept both in the page field and in the static
 * Configs.curpage, and the scroll and failure paths keep the two in step.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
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
import com.sysazo.ituji.domain.FanInfo;
import com.sysazo.ituji.domain.Found;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowView extends Activity implements HttpCallback {
	
	/**ListView对象*/
	private ListView listView = null;
	private RelativeLayout otherno,myno;
	private Button goback,gohome;
	
	/**存储获取到的关注列表信息*/
	private List<FanInfo> follows;
	/**
	 * Adapter position of the row whose unfollow is pending; it is set when the confirm button is
	 * pressed and read by onFinish to remove that row, and -1 means none, so removal is skipped.
	 */
	private int check = -1;
	/**
	 * Launch mode from the intent: 1 hides the per-row attention button and makes back just
	 * finish, while any other value shows the button and routes back to CenterView.
	 */
	private int from;
	
	/**存储接收包中的返回信息*/
	private RecommandInfo recommandinfo;
	/**
	 * User id sent with every page request for this list.
	 */
	private String uid;
	
	/**
	 * Row index to scroll to; onScroll overwrites it with the first visible row, and after a load
	 * it is reset to (page-1)*10.
	 */
	private int size=0;
	private int page=0;
	/**
	 * True while the last row, footer included, is on screen; it is read only when scrolling
	 * stops.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Gate that stops onScroll from updating isRefreshFoot while a page request is outstanding; it
	 * is set again by onFinish for the list request whether that succeeds or fails.
	 */
	private boolean loadBool = true;
	
	/**
	 * Footer row built by moreView, created only when more pages remain; otherwise it stays null.
	 */
	private TextView searchMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.followlist);
		// Starts from the shared page counter, so a reopened list resumes at the page already
		// reached.
		page = Configs.curpage;
		/**初始化布局*/
		listView = (ListView)findViewById(R.id.tlist);
		otherno = (RelativeLayout)findViewById(R.id.otherno);
		myno = (RelativeLayout)findViewById(R.id.myno);
		goback = (Button)findViewById(R.id.goback);
		gohome = (Button)findViewById(R.id.gohome);
		
		Bundle extras = getIntent().getExtras();
		// Fields are filled only when the extras carry a recommandinfo; without it follows stays
		// null, no adapter is set and onCreate takes the empty-list branch.
		if(extras!=null){
			if(extras.getSerializable("recommandinfo")!=null){
				recommandinfo = (RecommandInfo)extras.getSerializable("recommandinfo");
				uid = extras.getString("uid");
				from =  extras.getInt("from");
				follows = recommandinfo.followinfos;
			}
		}
		
		goback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(from==1){
					finish();
				}else{
					Intent intentes = new Intent(FollowView.this,CenterView.class);
					intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentes);
					finish();
				}
			}});
		
		/**加入显示更多按钮*/
		if(recommandinfo!=null){
			// The footer is added only while the total page count exceeds the shared current page.
			if(recommandinfo.totalpage>Configs.curpage){
				moreView();
				listView.addFooterView(searchMore);
			}
		}

		if(follows!=null&&follows.size()!=0){
			listView.setAdapter(adapter);
			otherno.setVisibility(View.GONE);
			myno.setVisibility(View.GONE);
		}else{
			// An empty list shows the myno panel for from 2 and the otherno panel for from 1; for
			// other values neither panel is made visible.
			if(from==2){
				myno.setVisibility(View.VISIBLE);
				otherno.setVisibility(View.GONE);
			}else if(from==1){
				otherno.setVisibility(View.VISIBLE);
				myno.setVisibility(View.GONE);
			}
		}
		
		listView.setOnScrollListener(scrollListener);
		// With page 3 this selects row 30, the first row of the newest loaded page if each page
		// holds ten rows.
		size = (page-1)*10;
		listView.setSelection(size);
		/**设置ListView的行点击事件监听*/
		listView.setOnItemClickListener(itemlistListener);
		gohome.setOnClickListener(gohomeListener);
	}
	
	/**
	 * Builds the footer as a centered 16sp black label, full width and 60 pixels high; it must run
	 * before addFooterView, since searchMore starts null.
	 */
	private void moreView(){
		searchMore = new TextView(this);
		searchMore.setText(getString(R.string.toup));
		searchMore.setTextSize(16);
		searchMore.setTextColor(Color.BLACK);
		searchMore.setGravity(Gravity.CENTER);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,60);
		searchMore.setLayoutParams(params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent resume and pause calls are paired so its session timing matches the time
		// this screen is visible.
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

	private OnClickListener gohomeListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Sets the shared closecenter flag to 1 before jumping to HomeView with the activities
			// above it cleared.
			Configs.closecenter=1;
			Intent intentes = new Intent(FollowView.this,HomeView.class);
			intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentes);
			finish();
		}};
		
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				size = firstVisibleItem;
				if(loadBool){
					// 判断滚动到底部  
		            if(firstVisibleItem+visibleItemCount==totalItemCount){  
		            	isRefreshFoot = true;
		            }else{
		            	isRefreshFoot = false;
		            }  
				}
	            
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading is decided only once scrolling stops, so a fling past the bottom sends
				// one request rather than one per scroll event.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(isRefreshFoot){
						// Once a load has started, onScroll stops recomputing isRefreshFoot until
						// the response arrives, so it stays false meanwhile.
						loadBool = false;
						isRefreshFoot = false;
						// Compares against the totalpage received from the intent; later responses
						// never replace this field.
						if(recommandinfo.totalpage>Configs.curpage){
							// Both counters advance before the request, so the response and later
							// screens see the new page; onFinish steps them back if the request
							// fails.
							page = Configs.curpage+1;
							Configs.curpage = page;
							HttpFactory.request(Type.FOLLOWLIST, HttpFactory.getParamMapFans(page, uid), FollowView.this);
							IDialog.showDialog(FollowView.this, getResources().getString(R.string.loading));
						}else{
							listView.removeFooterView(searchMore);
						}
					}
				}
			}
			
		};
	/**获取所点击的关注用户的信息*/
	private OnItemClickListener itemlistListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicking the footer yields position follows.size(), which has no list entry, so the
			// click is ignored.
			if(position>=follows.size()){
				return;
			}
			FanInfo faninfo = follows.get(position);
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Tag 1 is sent with the chosen user's id; the reply comes back to onFinish as
			// GETPERSONINFO and opens that user's profile.
			paramsMap.put("UID", ""+faninfo.uid);
			paramsMap.put("Tag", "1");
			HttpFactory.request(Type.GETPERSONINFO, paramsMap, FollowView.this);
			IDialog.showDialog(FollowView.this, getResources().getString(R.string.loading));
		}
	};
	
	/**设置关注的用户列表的适配器*/
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return follows.size();
		}
		@Override
		public FanInfo getItem(int position) {
			return follows.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			FanInfo faninfo = getItem(pos);
			// Rows are recycled, so every field of the view is reset below, the avatar first to a
			// placeholder before any download.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.recommenditem, null);
			}
			TextView username = (TextView)convertView.findViewById(R.id.username);
			TextView location = (TextView)convertView.findViewById(R.id.location);
			ImageView userimg = (ImageView)convertView.findViewById(R.id.userimg);
			TextView attention = (TextView)convertView.findViewById(R.id.attention);
			
			username.setText(faninfo.nickname);
			if(faninfo.location!=null&&!faninfo.location.equals("")){
				location.setText(faninfo.location);
			}else{
				location.setText(getResources().getString(R.string.noplace));
			}
			
			userimg.setImageResource(R.drawable.user_small);
			// A headicon containing a dot is cached under the user's uid plus .jpg; otherwise the
			// text after the last slash becomes the cache name, so "img/abc" gives "abc".
			if(faninfo.headicon!=null&&!faninfo.headicon.equals("")){
				if(faninfo.headicon.indexOf(".")>-1){
					AsyncImageLoader userimgLoader = new AsyncImageLoader(FollowView.this, 
							userimg, faninfo.headicon, 1, faninfo.uid+".jpg");
					userimgLoader.start();
				}else{
					AsyncImageLoader userimgLoader = new AsyncImageLoader(FollowView.this, 
							userimg, faninfo.headicon, 1, 
							faninfo.headicon.substring(faninfo.headicon.lastIndexOf("/")+1, faninfo.headicon.length()));
					userimgLoader.start();
				}
			}
			if(from==1){
				attention.setVisibility(View.GONE);
			}else{
				attention.setVisibility(View.VISIBLE);
				String resbtn = null;
				int resstyle = 0;
				Drawable img_on = null;
				// Relationships 0 and 1 share the follow label and button_3 and differ only in
				// icon; 2 and 3 share the unfollow label and button_4.
				if(faninfo.relationship==0){
					resbtn = getResources().getString(R.string.guanzhu);
					resstyle = R.drawable.button_3;
					img_on = getResources().getDrawable(R.drawable.guanzhu_1);
				}else if(faninfo.relationship==1){
					resbtn = getResources().getString(R.string.guanzhu);
					resstyle = R.drawable.button_3;
					img_on = getResources().getDrawable(R.drawable.guanzhu_2);
				}else if(faninfo.relationship==2){
					resbtn = getResources().getString(R.string.quxiaoguanzhu);
					resstyle = R.drawable.button_4;
					img_on = getResources().getDrawable(R.drawable.guanzhu_3);
				}else if(faninfo.relationship==3){
					resbtn = getResources().getString(R.string.quxiaoguanzhu);
					resstyle = R.drawable.button_4;
					img_on = getResources().getDrawable(R.drawable.guanzhu_4);
				}
				attention.setBackgroundResource(resstyle);
				attention.setText(resbtn);
				attention.setCompoundDrawablesWithIntrinsicBounds(img_on, null, null, null);
				// The confirm dialog captures pos; on confirm it stores pos in check and sends a
				// Type 2 request pairing the signed-in Configs.sysuser with that row's user,
				// answered in onFinish under NO.
				attention.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						AlertDialog.Builder closeApplication = new Builder(FollowView.this);
		    	        closeApplication.setTitle(R.string.tishi);
		    	        closeApplication.setMessage(R.string.cgz); 
		    	        closeApplication.setPositiveButton(R.string.confirm, 
		    	        		new DialogInterface.OnClickListener(){
		    	                public void onClick(DialogInterface dialog, int which) {
		    	                	check = pos;
		    	                	Map<String,String> paramsMap = new HashMap<String,String>();
		    	                	paramsMap.put("UID", ""+Configs.sysuser.uid);
		    	                	paramsMap.put("FollowUID", ""+follows.get(pos).uid);
		    	                	paramsMap.put("Type", "2");
		    	                	HttpFactory.request(Type.NO, paramsMap, FollowView.this);
		    			    		IDialog.showDialog(FollowView.this, getResources().getString(R.string.quxiao));
		    	                }
		    	            });
		    	        closeApplication.setNegativeButton(R.string.cancel,null);
		    	        closeApplication.show();
					}});
			}
			
			return convertView;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the goback button, then still passes the key on to the default handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(from==1){
				finish();
			}else{
				Intent intentes = new Intent(FollowView.this,CenterView.class);
				intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentes);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if(success){
			// The thread name is the request's Type constant name, so valueOf recovers which
			// request finished.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case FOLLOWLIST:
				IDialog.cancelDialog();
				loadBool = true;
				// This local RecommandInfo shadows the field, so the field's totalpage keeps its
				// value from the intent.
				RecommandInfo recommandinfo = gson.fromJson(respond, RecommandInfo.class);
				// New rows are appended to follows, then the adapter is reattached and the list
				// jumps to (page-1)*10; an empty page means no more data and drops the footer.
				if(recommandinfo!=null&&recommandinfo.followinfos.size()>0){
					int l = recommandinfo.followinfos.size();
					for(int i=0; i<l; i++){
						FanInfo faninfo = recommandinfo.followinfos.get(i);
						follows.add(faninfo);
					}
					listView.setAdapter(adapter);
					listView.setOnScrollListener(scrollListener);
					size = (page-1)*10;
					listView.setSelection(size);
				}else{
					listView.removeFooterView(searchMore);
				}
				break;
			case NO:
				IDialog.cancelDialog();
				Found founds = gson.fromJson(respond, Found.class);
				// ret 1 removes the row saved in check and drops the footer once the list is
				// empty; ret 2, -1 and -2 each show their own message and leave the list as it is.
				if(founds.ret==1){
					if(check>=0){
						follows.remove(check);
						if(follows.size()==0){
							listView.removeFooterView(searchMore);
						}
						adapter.notifyDataSetChanged();
					}
				}else if(founds.ret==2){
					Toast.makeText(FollowView.this, R.string.gz1, Toast.LENGTH_SHORT).show();
				}else if(founds.ret==-1){
					Toast.makeText(FollowView.this, R.string.gz2, Toast.LENGTH_SHORT).show();
				}else if(founds.ret==-2){
					Toast.makeText(FollowView.this, R.string.gz3, Toast.LENGTH_SHORT).show();
				}
				break;
			case GETPERSONINFO:
				IDialog.cancelDialog();
				UserInfo userinfos = gson.fromJson(respond, UserInfo.class);
				// The parsed user travels to OtherCenterView as the serializable userinfo extra.
				Intent intent = new Intent(FollowView.this, OtherCenterView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userinfo", userinfos);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}else{
			IDialog.cancelDialog();
			// Only a failed page load rolls back: the shared counter drops by one but never below
			// 1, and page follows it, so the next scroll retries the same page.
			if(Type.FOLLOWLIST.name().equals(threadName)){
				loadBool = true;
				if(Configs.curpage>1){
					Configs.curpage = Configs.curpage-1;
					page = Configs.curpage;
				}
			}
			Toast.makeText(FollowView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
}
