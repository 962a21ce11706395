/*
 * A slide-out menu panel inflated from the menuview layout, whose entries each report an index
 * from 0 to 6 to an optional OnMenuClickListener when tapped. The five navigation entries then
 * write their index into Configs.menu and, only when it differs from Configs.currentlayout,
 * refresh the panel and start the matching activity. The panel and those activities share static
 * state in Configs: currentlayout marks the open screen, sysuser holds the logged-in user or null,
 * and from is set before the login screen opens. showData redraws the highlight, the user header
 * and two badge counts from that state, shared preferences and the database.
 */
package com.sysazo.ituji.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

/**
 * The touch listener is the view itself, so onTouch below decides whether outside touches are
 * consumed.
 */
public class MenuView extends FrameLayout implements View.OnTouchListener{
	public TextView jujiao;
	public TextView mytrip;
	public TextView dongtai;
	public TextView center;
	public TextView more;
	public TextView exits;
	public TextView username;
	public TextView news;
	public TextView anews;
	public ImageView usericon;
	public Context context;
	private DBHelper db;
	private RelativeLayout logins;
	/**
	 * Holds the result of the most recent new-activity query; its length drives the anews badge.
	 */
	private HouDong[] activity=null;
	public MenuView(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setOnTouchListener(this);
		initMenuView();
	}
	/**
	 * Views must be looked up before showData runs, because showData writes to every one of them;
	 * the click listeners are attached only after the first refresh.
	 */
	private void initMenuView(){
		LayoutInflater.from(getContext()).inflate(R.layout.menuview, this);
		usericon = (ImageView) findViewById(R.id.usericon);
		username = (TextView) findViewById(R.id.username);
		
		jujiao = (TextView) findViewById(R.id.jujiao);
		mytrip = (TextView) findViewById(R.id.mytrip);
		dongtai = (TextView) findViewById(R.id.dongtai);
		center = (TextView) findViewById(R.id.center);
		more = (TextView) findViewById(R.id.more);
		exits = (TextView) findViewById(R.id.exit);
		logins = (RelativeLayout) findViewById(R.id.top);
		news = (TextView) findViewById(R.id.dnews);
		anews = (TextView) findViewById(R.id.anews);
		
		showData();
		//聚焦
		jujiao.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener is always notified first, even when the tapped entry is already the
				// open screen and no activity is started.
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(0);
				}
				Configs.menu=0;
				// Re-tapping the current entry does nothing beyond notifying the listener; for
				// example, with currentlayout 0, tapping this entry again sets menu to 0, the test
				// fails, and no new HomeView is started.
				if(Configs.menu!=Configs.currentlayout){
					Configs.currentlayout=0;
					showData();
					Intent homeIntent=new Intent(getContext(),HomeView.class);
					// CLEAR_TOP removes activities stacked above an existing HomeView instead of
					// adding another copy; the other entries use NEW_TASK alone.
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(homeIntent);
				}
			}
		});
		//我的游记
		mytrip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(1);
				}
				Configs.menu=1;
				if(Configs.menu!=Configs.currentlayout){
					showData();
					Configs.currentlayout=1;
					Intent tripIntent=new Intent(getContext(),MylocalTripView.class);
					tripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(tripIntent);
				}
			}
		});
		//动态
		dongtai.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(2);
				}
				Configs.menu=2;
				if(Configs.menu!=Configs.currentlayout){
					showData();
					// A logged-out user goes to the login screen with from set to 0, and
					// currentlayout is already 2 at that point.
					if (Configs.sysuser == null){
						Configs.from = 0;
						Configs.currentlayout=2;
						Intent tripIntent=new Intent(getContext(),LoginView.class);
						tripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(tripIntent);
					}else{
						Configs.currentlayout=2;
						Intent tripIntent=new Intent(getContext(),MessageView.class);
						tripIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(tripIntent);
					}
				}
			}
		});
		//个人中心
		center.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(3);
				}
				Configs.menu=3;
				if(Configs.menu!=Configs.currentlayout){
					showData();
					// Unlike the entry above, the logged-out path sets from to 1 and leaves
					// currentlayout unchanged; it is set to 3 only when CenterView is actually
					// opened.
					if (Configs.sysuser == null){
						Configs.from = 1;
						Intent loginIntent=new Intent(getContext(),LoginView.class);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(loginIntent);
					}else{
						Configs.currentlayout=3;
						Intent centerIntent=new Intent(getContext(),CenterView.class);
						centerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(centerIntent);
					}
					
				}
			}
		});
		//更多
		more.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(4);
				}
				Configs.menu=4;
				if(Configs.menu!=Configs.currentlayout){
					showData();
					Configs.currentlayout=4;
					Intent moreIntent=new Intent(getContext(),MoreView.class);
					moreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(moreIntent);
				}
			}
		});
		//登陆
		logins.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The header area does not touch Configs.menu or currentlayout, and when a user is
				// already logged in the tap only notifies the listener.
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(5);
				}
				if (Configs.sysuser == null){
					Configs.from = 1;
					Intent loginIntent = new Intent(getContext(),LoginView.class);
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(loginIntent);
				}
			}
		});
		//退出
		exits.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The exit entry starts no activity; any exit handling is left entirely to the
				// listener registered with index 6.
				if(onMenuClickListener != null){
					onMenuClickListener.onMenuClick(6);
				}
			}
		});
	}
	/**
	 * Each branch colours exactly one entry with the highlight colour and the rest white; a
	 * currentlayout outside 0 to 4 matches no branch and leaves the previous colours in place.
	 */
	public void showData(){
		//高亮当前菜单项
		if(Configs.currentlayout == 0){
			jujiao.setTextColor(Color.parseColor("#9EB6C6"));
			mytrip.setTextColor(Color.parseColor("#ffffff"));
			dongtai.setTextColor(Color.parseColor("#ffffff"));
			center.setTextColor(Color.parseColor("#ffffff"));
			exits.setTextColor(Color.parseColor("#ffffff"));
			more.setTextColor(Color.parseColor("#ffffff"));
		}else if(Configs.currentlayout== 1){
			jujiao.setTextColor(Color.parseColor("#ffffff"));
			mytrip.setTextColor(Color.parseColor("#9EB6C6"));
			dongtai.setTextColor(Color.parseColor("#ffffff"));
			center.setTextColor(Color.parseColor("#ffffff"));
			exits.setTextColor(Color.parseColor("#ffffff"));
			more.setTextColor(Color.parseColor("#ffffff"));
		}else if(Configs.currentlayout== 2){
			jujiao.setTextColor(Color.parseColor("#ffffff"));
			mytrip.setTextColor(Color.parseColor("#ffffff"));
			dongtai.setTextColor(Color.parseColor("#9EB6C6"));
			center.setTextColor(Color.parseColor("#ffffff"));
			exits.setTextColor(Color.parseColor("#ffffff"));
			more.setTextColor(Color.parseColor("#ffffff"));			
		}else if(Configs.currentlayout== 3){
			jujiao.setTextColor(Color.parseColor("#ffffff"));
			mytrip.setTextColor(Color.parseColor("#ffffff"));
			dongtai.setTextColor(Color.parseColor("#ffffff"));
			center.setTextColor(Color.parseColor("#9EB6C6"));
			exits.setTextColor(Color.parseColor("#ffffff"));
			more.setTextColor(Color.parseColor("#ffffff"));
		}else if(Configs.currentlayout== 4){
			jujiao.setTextColor(Color.parseColor("#ffffff"));
			mytrip.setTextColor(Color.parseColor("#ffffff"));
			dongtai.setTextColor(Color.parseColor("#ffffff"));
			center.setTextColor(Color.parseColor("#ffffff"));
			exits.setTextColor(Color.parseColor("#ffffff"));
			more.setTextColor(Color.parseColor("#9EB6C6"));
		}
		// Logged out, the header shows the login prompt and the personal message badge is hidden;
		// the anews badge below is still computed.
		if (Configs.sysuser == null){
			username.setText(getResources().getString(R.string.clog));
			news.setVisibility(View.GONE);
		}else{
			// The nickname is preferred; an empty or null nickname falls back to the account name,
			// and both get the already-logged-in suffix.
			if(Configs.sysuser.nickname != null && !Configs.sysuser.nickname.equals("")){
				username.setCompoundDrawables(null, null, null, null);
				username.setText(Configs.sysuser.nickname+"("+getResources().getString(R.string.alreadylogin)+")");
			}else{
				username.setCompoundDrawables(null, null, null, null);
				username.setText(Configs.sysuser.username+"("+getResources().getString(R.string.alreadylogin)+")");
			}
			if(Configs.sysuser.headicon != null && !Configs.sysuser.headicon.equals("")){
				usericon.setVisibility(View.VISIBLE);
				// The default small avatar is set first so something shows while the asynchronous
				// loader fetches the real image.
				usericon.setImageResource(R.drawable.user_small);
				
				// A headicon containing a dot is treated as a path, and the text after the last
				// slash becomes the cached file name, so "img/u/face.png" gives "face.png"; with
				// no slash, lastIndexOf returns -1 and the whole string is used.
				if(Configs.sysuser.headicon.indexOf(".") > -1){
					AsyncImageLoader userimgLoader = new AsyncImageLoader(context, (ImageView)usericon,Configs.sysuser.headicon, 1, Configs.sysuser.headicon.substring(Configs.sysuser.headicon.lastIndexOf("/")+1, Configs.sysuser.headicon.length()));
					userimgLoader.start();
				}else{
					//上传的头像
					AsyncImageLoader userimgLoader = new AsyncImageLoader(context, (ImageView)usericon,Configs.sysuser.headicon, 1, Configs.sysuser.uid+".jpg");
					userimgLoader.start();
				}
			}else{
				usericon.setVisibility(View.VISIBLE);
				usericon.setImageResource(R.drawable.user_small);
			}
			String newuser=context.getSharedPreferences("data", 0).getString("newuser", null);
			// The stored count is shown only when it was saved for this same uid, so another
			// user's unread count is never displayed.
			if(Configs.sysuser.uid.equals(newuser)){
				int newcount=context.getSharedPreferences("data", 0).getInt("newcount", 0);
				if (newcount > 0){
					news.setVisibility(View.VISIBLE);
					// Counts above 100 are capped as "100+"; exactly 100 still shows "100", and
					// zero hides the badge.
					if (newcount > 100){
						news.setText("100+");
					}else{
						news.setText(newcount+"");
					}
				}else{
					news.setVisibility(View.GONE);
				}
			}else{
				news.setVisibility(View.GONE);
			}
		}
		// A new DBHelper is created on every refresh before the new-activity query runs.
		db = new DBHelper(context);
		db.getInstance();
		activity = db.querynewActivity();
		// A null or empty result hides the badge; otherwise the array length is shown with the
		// same 100+ cap as the message badge.
		if (activity != null && activity.length > 0){
			anews.setVisibility(View.VISIBLE);
			if (activity.length > 100){
				anews.setText("100+");
			}else{
				anews.setText(activity.length+"");
			}
		}else{
			anews.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches outside the view are reported as consumed; every other action returns false
		// and passes on.
		return event.getAction() == MotionEvent.ACTION_OUTSIDE;
	}
	private OnMenuClickListener onMenuClickListener;
	
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
		this.onMenuClickListener = onMenuClickListener;
	}
	public OnMenuClickListener getOnMenuClickListener(){
		return onMenuClickListener;
	}
	/**
	 * Receives the tapped entry index: 0 to 4 for the navigation entries, 5 for the login header
	 * and 6 for exit.
	 */
	public interface OnMenuClickListener{
		public void onMenuClick(int which);
	}
}
