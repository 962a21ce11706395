/*
 * Shows the signed-in user's profile: name, location, and counts of fans, follows, wanted trips
 * and public, private and friend-only trips, where tapping a count opens the matching list. The
 * profile starts from a UserInfo passed in the launching intent and is refreshed by a
 * GETPERSONINFO request sent from both onCreate and onResume; the reply updates Configs.sysuser
 * and the labels. Each list tap resets Configs.curpage to 1, sends a request through HttpFactory
 * with this activity as callback, and shows a loading dialog. onFinish closes the dialog, parses
 * the JSON reply with Gson and starts the matching list screen.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

import java.util.HashMap;
import java.util.Map;

public class MyselfView extends Activity  implements HttpCallback{
	private ImageView userheader;
	private Button menu,edit,start;
	private TextView username,fans,foucs,location,want,pubtrip,pritrip,friendtrip;
	private UserInfo userinfo;
	/**
	 * Records which trip tab started the latest SEEMYTRIP or GOODLIST request (0 public, 2
	 * private, 3 friends, 4 wanted). onFinish reads it when the reply arrives and forwards it as
	 * the "click" extra.
	 */
	private int click = 0;
	//修改资料
	private OnClickListener editListener = new OnClickListener() {
		// Hands the current userinfo to the edit screen as a serializable extra. This listener is
		// attached only when the user has a non-empty email.
		public void onClick(View v) {
			Intent intent = new Intent(MyselfView.this, EditInformationView.class);
			Bundle b = new Bundle();
			b.putSerializable("userinfo", userinfo);
			intent.putExtras(b);
			startActivity(intent);
		}
	};
	//粉丝
	private OnClickListener fansListener = new OnClickListener() {
		public void onClick(View v) {
			// Resets the shared page counter so the list opens at its first page.
			Configs.curpage = 1;
			// The fan and follow requests build the same parameters from page 1 and the uid as a
			// string; only the request Type differs.
			HttpFactory.request(Type.FANLIST,
					HttpFactory.getParamMapFans(1,userinfo.uid+""),
					MyselfView.this);
			IDialog.showDialog(MyselfView.this,
					getResources().getString(R.string.loading));
		}
	};

	// 关注
	private OnClickListener foucsListener = new OnClickListener() {
		public void onClick(View v) {
			Configs.curpage = 1;
			HttpFactory.request(Type.FOLLOWLIST,
					HttpFactory
							.getParamMapFans(1,userinfo.uid+""),
					MyselfView.this);
			IDialog.showDialog(MyselfView.this,
					getResources().getString(R.string.loading));
		}
	};

	// 私密
	private OnClickListener priListener = new OnClickListener() {
		public void onClick(View v) {
			// The value stored here is also the third argument to getParamForMyTrip, so the
			// request and the later "click" extra name the same tab.
			click = 2;
			Configs.curpage = 1;
			HttpFactory.request(Type.SEEMYTRIP, HttpFactory.getParamForMyTrip(Configs.curpage, userinfo.uid+"", 2,""), MyselfView.this);
			IDialog.showDialog(MyselfView.this,getResources().getString(R.string.loading));
		}
	};

	// 公开
	private OnClickListener pubListener = new OnClickListener() {
		public void onClick(View v) {
			click = 0;
			Configs.curpage = 1;
			HttpFactory.request(Type.SEEMYTRIP, HttpFactory.getParamForMyTrip(Configs.curpage, userinfo.uid+"", 0,""), MyselfView.this);
			IDialog.showDialog(MyselfView.this,getResources().getString(R.string.loading));
		}
	};

	// 游记好友
	private OnClickListener friendListener = new OnClickListener() {
		public void onClick(View v) {
			click = 3;
			Configs.curpage = 1;
			HttpFactory.request(Type.SEEMYTRIP, HttpFactory.getParamForMyTrip(Configs.curpage, userinfo.uid+"", 3,""), MyselfView.this);
			IDialog.showDialog(MyselfView.this,getResources().getString(R.string.loading));
		}
	};

	// 想去
	private OnClickListener tab4Listener = new OnClickListener() {
		public void onClick(View v) {
			click = 4;
			Configs.curpage = 1;
			// The wanted list uses its own parameter builder and passes the uid as a number rather
			// than a string.
			HttpFactory.request(Type.GOODLIST, HttpFactory.getParamForMyGood(Configs.curpage, userinfo.uid), MyselfView.this);
			IDialog.showDialog(MyselfView.this,getResources().getString(R.string.loading));
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.center);
		// Without extras userinfo stays null, so the block below skips every label and listener,
		// and the counts cannot be tapped on this instance.
		Bundle b = getIntent().getExtras();
		if(b!=null){
			userinfo = (UserInfo)b.getSerializable("userinfo");
		}
		// finish() only schedules closing, so the rest of onCreate still runs and the views are
		// still bound.
		if(Configs.closepage>0){
			finish();
		}
		// The refresh uses the shared signed-in user's uid, not the uid of the UserInfo passed in.
		if(Configs.sysuser!=null){
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", Configs.sysuser.uid+"");
			paramsMap.put("Tag", "0");
			HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
		}
		userheader = (ImageView)findViewById(R.id.userlogo);
		menu = (Button)findViewById(R.id.menu);
		// The menu and start buttons in the shared layout are hidden on this screen.
		menu.setVisibility(View.GONE);
		start = (Button)findViewById(R.id.start);
		start.setVisibility(View.GONE);
		edit = (Button)findViewById(R.id.edit);
		fans = (TextView)findViewById(R.id.fans);
		foucs = (TextView)findViewById(R.id.focus);
		username = (TextView)findViewById(R.id.nickname);
		location = (TextView)findViewById(R.id.location);
		want = (TextView)findViewById(R.id.want);
		pubtrip = (TextView)findViewById(R.id.pubtrip);
		pritrip = (TextView)findViewById(R.id.pritrip);
		friendtrip = (TextView)findViewById(R.id.friendtrip);
		if(userinfo!=null){
		userheader.setImageResource(R.drawable.user_small);
			// A headicon containing a dot is loaded with uid + ".jpg" as its name. Otherwise the
			// text after the last '/' is used: "a/b/c12" gives "c12", and with no '/' lastIndexOf
			// returns -1, so the whole string is used.
			if(userinfo.headicon.indexOf(".")>-1){
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,
						userheader, userinfo.headicon, 1, userinfo.uid + ".jpg");
				userimgLoader.start();
				}else{
					AsyncImageLoader userimgLoader = new AsyncImageLoader(this,
							userheader, userinfo.headicon, 1, userinfo.headicon.substring(userinfo.headicon.lastIndexOf("/")+1, userinfo.headicon.length()));
					userimgLoader.start();
				}
		username.setText(userinfo.username);
		// A null or empty location shows the unknown-place text; any other value is appended to
		// the place label.
		if(userinfo.location==null || userinfo.location.equals("")){
			location.setText(getResources().getString(R.string.unkownplace));
		}else{
			location.setText(getResources().getString(R.string.place) + userinfo.location);
		}
		// Each count is shown as label(count); for example, 12 fans shows the fans label followed
		// by "(12)".
		fans.setText(getResources().getString(R.string.fans) + "(" + userinfo.fans + ")");
		foucs.setText(getResources().getString(R.string.foucs) + "(" + userinfo.foucs + ")");
		want.setText(getResources().getString(R.string.want) + "(" + userinfo.favtrip + ")");
		pubtrip.setText(getResources().getString(R.string.publics) + "(" + userinfo.opentrip + ")");
		pritrip.setText(getResources().getString(R.string.privates) + "(" + userinfo.pritrip + ")");
		friendtrip.setText(getResources().getString(R.string.friends) + "(" + userinfo.frionlyVisTrip + ")");
		// A user without an email sees the activation title on this button, and the check below
		// leaves it without a listener.
		if(userinfo.email==null || userinfo.email.equals("")){
			edit.setText(getResources().getString(R.string.jihuotitle));
		}else{
			edit.setText(getResources().getString(R.string.edit));
		}
		if(userinfo.email!=null && !userinfo.email.equals("")){
			edit.setOnClickListener(editListener);
		}
		foucs.setOnClickListener(foucsListener);
		fans.setOnClickListener(fansListener);
		pritrip.setOnClickListener(priListener);
		pubtrip.setOnClickListener(pubListener);
		friendtrip.setOnClickListener(friendListener);
		want.setOnClickListener(tab4Listener);
		}
	}
	/**
	 * On first start onCreate and onResume both run, so two GETPERSONINFO requests go out at
	 * launch. userinfo is switched to the shared user right away, so taps use it before any reply
	 * arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(Configs.sysuser!=null){
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", Configs.sysuser.uid+"");
			paramsMap.put("Tag", "0");
			HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
			userinfo = Configs.sysuser;
		}
		// Repeats the close check each time the screen returns to the front.
		if(Configs.closepage>0){
			finish();
		}
	}
	/**
	 * Pairs with the MobclickAgent.onResume call so the analytics session is closed when the
	 * screen leaves.
	 */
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
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * threadName must be the exact name of a Type constant, because Type.valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	public void onFinish(boolean success, String respond, String threadName) {
		if(success){
			Type type=Type.valueOf(threadName);
			Gson gson=new Gson(); 
		    switch (type) {
		    // SEEMYTRIP and GOODLIST both open MyServerTripView with the same extras and a fixed
		    // "gonkai" of 2. Only the parsed TripInfo and the click value tell the tabs apart.
		    case SEEMYTRIP:
		    	IDialog.cancelDialog();
		    	TripInfo tripinfo=gson.fromJson(respond, TripInfo.class);
		    	Intent intent = new Intent(MyselfView.this, MyServerTripView.class);
		    	Bundle bun = new Bundle();
		    	bun.putSerializable("tripinfo",tripinfo);
		    	bun.putInt("click", click);
		    	bun.putInt("gonkai", 2);
		    	bun.putSerializable("userinfo", userinfo);
		    	intent.putExtras(bun);
		    	startActivity(intent);
		    	break;
		    case FOLLOWLIST:
		    	IDialog.cancelDialog();
		    	RecommandInfo recommandinfo=gson.fromJson(respond, RecommandInfo.class);
		    	Intent intent1 = new Intent(this, FollowView.class);
		    	Bundle bundle1 = new Bundle();
		    	bundle1.putSerializable("recommandinfo",recommandinfo);
		    	bundle1.putString("uid", userinfo.uid+"");
		    	bundle1.putInt("from", 2);
		    	intent1.putExtras(bundle1);
		    	// Both people lists add NEW_TASK and CLEAR_TOP and pass "from" as 2 along with the
		    	// uid of the shown user.
		    	intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent1); 
		    	break;
		    case FANLIST:
		    	IDialog.cancelDialog();
		    	RecommandInfo recommandinfo1=gson.fromJson(respond, RecommandInfo.class);
		    	Intent intent3 = new Intent(this, FansView.class);
		    	Bundle bundle3 = new Bundle();
		    	bundle3.putSerializable("recommandinfo",recommandinfo1);
		    	bundle3.putString("uid", userinfo.uid+"");
		    	bundle3.putInt("from", 2);
		    	intent3.putExtras(bundle3);
		    	intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent3);
		    	break;
		    case GOODLIST:
		    	IDialog.cancelDialog();
		    	TripInfo tripinfo1=gson.fromJson(respond, TripInfo.class);
		    	Intent intent10 = new Intent(MyselfView.this, MyServerTripView.class);
		    	Bundle bun1 = new Bundle();
		    	bun1.putSerializable("tripinfo",tripinfo1);
		    	bun1.putInt("click", click);
		    	bun1.putInt("gonkai", 2);
		    	bun1.putSerializable("userinfo", userinfo);
		    	intent10.putExtras(bun1);
		    	startActivity(intent10);
		    	break;
		    // This case does not cancel the dialog, because the profile refreshes in onCreate and
		    // onResume show none.
		    case GETPERSONINFO:
		    	UserInfo user=gson.fromJson(respond, UserInfo.class);
		    	// An empty response parses to null, which keeps the current user and leaves the
		    	// labels as they were.
		    	if(user!=null){
		    		Configs.sysuser = user;
		    		userinfo = user;
		    	}
		    	// userinfo can still be null here when the reply was empty and no user was known
		    	// before; in that case the labels are left untouched.
		    	if(userinfo!=null){
		    		username.setText(userinfo.username);
		    		if(userinfo.location==null || userinfo.location.equals("")){
		    			location.setText(getResources().getString(R.string.unkownplace));
		    		}else{
		    			location.setText(getResources().getString(R.string.place) + userinfo.location);
		    		}
		    		fans.setText(getResources().getString(R.string.fans) + "(" + userinfo.fans + ")");
		    		foucs.setText(getResources().getString(R.string.foucs) + "(" + userinfo.foucs + ")");
		    		want.setText(getResources().getString(R.string.want) + "(" + userinfo.favtrip + ")");
		    		pubtrip.setText(getResources().getString(R.string.publics) + "(" + userinfo.opentrip + ")");
		    		pritrip.setText(getResources().getString(R.string.privates) + "(" + userinfo.pritrip + ")");
		    		friendtrip.setText(getResources().getString(R.string.friends) + "(" + userinfo.frionlyVisTrip + ")");
		    	}
		    	break;
		    default:
		    	break;
		   }
		}else{
			// Every failure, including a failed profile refresh that had no dialog, closes the
			// dialog and shows the network-error toast.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr,Toast.LENGTH_SHORT).show();
		}
		
	
	}
}
