/*
 * Shows another user's profile screen. It fills the labels from the UserInfo passed in the
 * launching intent. When a viewer is logged in (Configs.sysuser), it asks the server for fresh
 * profile data and follow state. Click handlers send list and follow requests through HttpFactory
 * with this activity as callback, and onFinish dispatches each reply by its Type name to refresh
 * labels, open a list screen or update the follow button. The userinfo field, the isfan flag and
 * the click code are shared between the handlers and onFinish, and Configs.curpage is reset to 1
 * before each list request.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.sysazo.ituji.domain.Found;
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

/**
 * Acts as its own HttpCallback, so every request started here returns to onFinish, where replies
 * are told apart only by the type string.
 */
public class OtherCenterView extends Activity implements HttpCallback
{
	private ImageView userheader;
	
	private TextView username,location,want,pubtrip,fans,foucs,toptitle,tt;
	private Button back,gohome,edit;
	
	/**
	 * Profile being shown. It starts as the "userinfo" extra and is replaced by the parsed server
	 * copy once GETPERSONINFO succeeds. It stays null when the activity is launched without
	 * extras, and then no labels or listeners are set.
	 */
	private UserInfo userinfo;
	
	/**
	 * Value copied into the trip screen's "click" extra: 0 for published trips, 4 for the wanted
	 * list. It is set just before the request, so the reply that follows carries the matching
	 * value.
	 */
	private int click=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.othercenter);
		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null)
		{
			userinfo=(UserInfo)bundle.getSerializable("userinfo");
		}
		
		userheader=(ImageView)findViewById(R.id.userlogo);
		fans=(TextView)findViewById(R.id.fans);
		foucs=(TextView)findViewById(R.id.focus);
		back=(Button)findViewById(R.id.back);
		edit=(Button)findViewById(R.id.edit);
		gohome=(Button)findViewById(R.id.gohome);
		username=(TextView)this.findViewById(R.id.nickname);
		location=(TextView)this.findViewById(R.id.location);
		want=(TextView)findViewById(R.id.want);
		pubtrip=(TextView)findViewById(R.id.pubtrip);
		toptitle=(TextView)findViewById(R.id.username);
		tt=(TextView)findViewById(R.id.tt);
		
		// finish() only asks for the activity to close, so the rest of onCreate still runs after
		// it.
		if (Configs.closepage>0)
		{
			finish();
		}
		
		if (userinfo!=null) {
			
			// The lookup needs the viewer's uid as HostUID, so it is skipped when no one is logged
			// in, and the screen then keeps the data from the intent.
			if (Configs.sysuser!=null) 
			{
				Map<String, String> paramsMap=new HashMap<String, String>();
				paramsMap.put("UID", userinfo.uid);
				paramsMap.put("Tag", "1");
				paramsMap.put("HostUID", Configs.sysuser.uid+"");
				HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
			}

			// The default icon stays in place until the loader supplies the picture.
			userheader.setImageResource(R.drawable.user_small);
			// The cache file name depends on the icon string: with a dot it is uid + ".jpg";
			// without one it is the text after the last '/', so "a/b/c" gives "c", and a string
			// with no '/' is used whole because lastIndexOf returns -1 and +1 gives 0.
			if (userinfo.headicon.indexOf(".")>-1) {
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,userheader, userinfo.headicon, 1, userinfo.uid+".jpg");
				userimgLoader.start();
			}
			else {
				AsyncImageLoader userimgLoader = new AsyncImageLoader(this,userheader, userinfo.headicon, 1, userinfo.headicon.substring(userinfo.headicon.lastIndexOf("/")+1, userinfo.headicon.length()));
				userimgLoader.start();
			}

			username.setText(userinfo.username);
			toptitle.setText(userinfo.username);
			tt.setText(userinfo.username+getResources().getString(R.string.whostrip));
			// A null location and an empty one both fall back to the unknown-place text.
			if (userinfo.location==null||userinfo.location.equals("")) {
				location.setText(getResources().getString(R.string.unkownplace));
			}
			else {
				location.setText(getResources().getString(R.string.place)+userinfo.location);
			}
			fans.setText(getResources().getString(R.string.fans)+"("+userinfo.fans+")");
			foucs.setText(getResources().getString(R.string.foucs)+"("+userinfo.foucs+")");
			want.setText(getResources().getString(R.string.hiswanttrip)+"("+userinfo.favtrip+")");
			pubtrip.setText(getResources().getString(R.string.histrip)+"("+userinfo.opentrip+")");
			
			// Listeners are attached only when userinfo exists, since every handler reads
			// userinfo.uid.
			foucs.setOnClickListener(foucsListener);
			fans.setOnClickListener(fansListener);
			pubtrip.setOnClickListener(pubListener);
			back.setOnClickListener(backListener);
			want.setOnClickListener(tab4Listener);			
			gohome.setOnClickListener(gohomeListener);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The follow button is hidden on each resume and only shown again after a fresh
		// GETPERSONINFO reply has set its text, icon and listener.
		edit.setVisibility(View.GONE);

		// The lookup is repeated each time the screen comes back to the front, so counts and
		// follow state are read again after returning from another screen. On first start,
		// onCreate has already sent the same request.
		if (Configs.sysuser!=null && userinfo!=null) 
		{
			Map<String, String> paramsMap=new HashMap<String, String>();
			paramsMap.put("UID", userinfo.uid);
			paramsMap.put("Tag", "1");
			paramsMap.put("HostUID", Configs.sysuser.uid+"");
			HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
		}
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private OnClickListener gohomeListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Raises the shared Configs.closecenter flag before leaving for the home screen.
			Configs.closecenter=1;
			Intent intentes = new Intent(OtherCenterView.this, HomeView.class);
			// CLEAR_TOP drops any activities above an existing HomeView in the task, and the
			// finish() that follows closes this screen as well.
			intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentes);
			finish();
		}
		
	};
	
	
	private OnClickListener backListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			finish();
		}
		
	};
	
	private OnClickListener fansListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Resets the shared page counter so the list opens at its first page.
			Configs.curpage=1;
			HttpFactory.request(Type.FANLIST, HttpFactory.getParamMapFans(Configs.curpage, userinfo.uid+""), OtherCenterView.this);
			// The loading dialog is closed by the FANLIST branch of onFinish or by its failure
			// branch.
			IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.loading));
		}
		
	};
	
	private OnClickListener foucsListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Configs.curpage=1;
			HttpFactory.request(Type.FOLLOWLIST, HttpFactory.getParamMapFans(Configs.curpage, userinfo.uid+""), OtherCenterView.this);
			IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.loading));
		}
	};
	
	private OnClickListener pubListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Marks the reply as published trips for MyServerTripView.
			click=0;
			Configs.curpage=1;
			HttpFactory.request(Type.SEEMYTRIP, HttpFactory.getParamForMyTrip(Configs.curpage, userinfo.uid+"",0,""), OtherCenterView.this);
			IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.loading));	
			
		}
		
	};
	
	private OnClickListener tab4Listener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Marks the reply as the wanted-trips list for MyServerTripView.
			click=4;
			Configs.curpage=1;
			HttpFactory.request(Type.GOODLIST, HttpFactory.getParamForMyGood(Configs.curpage, userinfo.uid), OtherCenterView.this);
			IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.loading));	
		}
		
	};



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key after closing, so the default handling does not run
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onFinish(boolean result, String datas, String type)
	{
		if(result)
		{

			// Enum valueOf throws IllegalArgumentException if the type string names no Type
			// constant.
			switch(Type.valueOf(type))
			{
			
			// No loading dialog is shown for this request, so this branch does not cancel one.
			case GETPERSONINFO:
				Gson gs = new Gson();
				// When the reply parses, the field is replaced by the server's copy, and every later
				// click handler and result branch reads this new object, including its relationship
				// and fans values.
				UserInfo parsed = gs.fromJson(datas, UserInfo.class);
				
				if (parsed!=null) {
					userinfo = parsed;
					
					edit.setVisibility(View.VISIBLE);
					
					// An isfan of 0 makes the button's first action a follow and 1 makes it an
					// unfollow. Any other value keeps the previous flag, which starts as false.
					if (userinfo.isfan==0) {
						isfan=true;
					}
					else if (userinfo.isfan==1) {
						isfan=false;
					}
					
					username.setText(userinfo.username);
					toptitle.setText(userinfo.username);
					tt.setText(userinfo.username+getResources().getString(R.string.whostrip));
					if (userinfo.location==null||userinfo.location.equals("")) {
						location.setText(getResources().getString(R.string.unkownplace));
					}
					else {
						location.setText(getResources().getString(R.string.place)+userinfo.location);
					}
					fans.setText(getResources().getString(R.string.fans)+"("+userinfo.fans+")");
					foucs.setText(getResources().getString(R.string.foucs)+"("+userinfo.foucs+")");
					want.setText(getResources().getString(R.string.hiswanttrip)+"("+userinfo.favtrip+")");
					pubtrip.setText(getResources().getString(R.string.histrip)+"("+userinfo.opentrip+")");
					
					int btnicon=0;
					Drawable drawable=null;
					String btntext=null;
					
					
					//0 没有关注 1被关注	2互相关注  3 已经关注	
					
					if (userinfo.relationship==0) {
						//没有关注
						btntext=getResources().getString(R.string.centergz);
						btnicon=R.drawable.button_3;
						drawable = getResources().getDrawable(R.drawable.guanzhu_1);
					}
					else if (userinfo.relationship==1) {
						//被关注
						btntext=getResources().getString(R.string.centergz);
						btnicon=R.drawable.button_3;
						drawable = getResources().getDrawable(R.drawable.guanzhu_2);
					}
					else if (userinfo.relationship==2) {
						//互相关注
						btntext=getResources().getString(R.string.quxiaoguanzhu);
						btnicon=R.drawable.button_4;
						drawable = getResources().getDrawable(R.drawable.guanzhu_3);
					}
					else if (userinfo.relationship==3) {
						//已经关注
						btntext=getResources().getString(R.string.quxiaoguanzhu);
						btnicon=R.drawable.button_4;
						drawable = getResources().getDrawable(R.drawable.guanzhu_4);
					}
					
					edit.setText(btntext);
					edit.setBackgroundResource(btnicon);
					edit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					
					// This first listener chooses by isfan. After a successful follow or unfollow,
					// the YESORNO and NO branches swap in fixed listeners, so isfan is not
					// consulted again until the next profile reply.
					edit.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (isfan) {
								Map<String, String> paramsMap=new HashMap<String, String>();
								paramsMap.put("UID", Configs.sysuser.uid+"");
								paramsMap.put("FollowUID", userinfo.uid+"");
								// Type "1" asks to follow and is answered under YESORNO. The
								// unfollow path sends Type "2" under NO.
								paramsMap.put("Type", "1");
								HttpFactory.request(Type.YESORNO, paramsMap, OtherCenterView.this);
								IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.gzing));
							}
							else {
								// This dialog has only a confirm button, so closing it any other
								// way sends nothing.
								AlertDialog.Builder closeApplication = new AlertDialog.Builder(OtherCenterView.this);
								closeApplication.setTitle(R.string.tishi);
								closeApplication.setMessage(R.string.cgz);
								closeApplication.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener()
										{

											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												Map<String, String> paramsMap=new HashMap<String, String>();
												paramsMap.put("UID", Configs.sysuser.uid+"");
												paramsMap.put("FollowUID", userinfo.uid+"");
												paramsMap.put("Type", "2");
												HttpFactory.request(Type.NO, paramsMap, OtherCenterView.this);
												IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.quxiao));
											}

								});
								closeApplication.show();
							}
							 
						}
					});
					
					
				}
				
				break;
			// Updates only the labels, from a local object. The userinfo field and the follow
			// button are left as they are.
			case REGETPERSONINFO:
				IDialog.cancelDialog();
				Gson ggs = new Gson();
				UserInfo user = ggs.fromJson(datas, UserInfo.class);
				username.setText(user.username);
				toptitle.setText(user.username);
				tt.setText(user.username+getResources().getString(R.string.whostrip));
				if (user.location==null||user.location.equals("")) {
					location.setText(getResources().getString(R.string.unkownplace));
				}
				else {
					location.setText(getResources().getString(R.string.place)+user.location);
				}
				fans.setText(getResources().getString(R.string.fans)+"("+user.fans+")");
				foucs.setText(getResources().getString(R.string.foucs)+"("+user.foucs+")");
				want.setText(getResources().getString(R.string.hiswanttrip)+"("+user.favtrip+")");
				pubtrip.setText(getResources().getString(R.string.histrip)+"("+user.opentrip+")");
				
				break;
			// Opens MyServerTripView with the parsed trips, the click code (4 here), gonkai 1 and
			// the current userinfo.
			case GOODLIST:
				IDialog.cancelDialog();
				Gson gsons = new Gson();
				TripInfo tripinfos = gsons.fromJson(datas, TripInfo.class);
				
				Intent iss = new Intent(OtherCenterView.this, MyServerTripView.class);
	
		 		Bundle bes = new Bundle();
		 		bes.putSerializable("tripinfo", tripinfos);
		 		bes.putInt("click", click);
		 		bes.putInt("gonkai", 1);
		 		bes.putSerializable("userinfo", userinfo);
		 		iss.putExtras(bes);
				startActivity(iss);
			
				break;
			// Opens the same screen as GOODLIST; only the click value set by the listener differs
			// (0 here).
			case SEEMYTRIP:
				IDialog.cancelDialog();
				Gson gson = new Gson();
				TripInfo tripinfo = gson.fromJson(datas, TripInfo.class);
				
				Intent intent = new Intent(OtherCenterView.this, MyServerTripView.class);
	
		 		Bundle bundle = new Bundle();
		 		bundle.putSerializable("tripinfo", tripinfo);
		 		bundle.putInt("click", click);
		 		bundle.putInt("gonkai", 1);
		 		bundle.putSerializable("userinfo", userinfo);
		 		intent.putExtras(bundle);
				startActivity(intent);
				
				break;
			
			// Passes the viewed user's uid and from = 1 along with the parsed follow list.
			case FOLLOWLIST:
				IDialog.cancelDialog();
				Gson gs3 = new Gson();
				RecommandInfo recommandinfos = gs3.fromJson(datas, RecommandInfo.class);
				
				Intent intentes = new Intent(OtherCenterView.this, FollowView.class);
	
		 		Bundle bundles = new Bundle();
		 		bundles.putSerializable("recommandinfo", recommandinfos);
		 		bundles.putString("uid", userinfo.uid);
		 		bundles.putInt("from", 1);
		 		intentes.putExtras(bundles);
		 		intentes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentes);
				
				break;
			case FANLIST:
				IDialog.cancelDialog();
				Gson gs4 = new Gson();
				RecommandInfo recommandinfo = gs4.fromJson(datas, RecommandInfo.class);
				
				Intent intents = new Intent(OtherCenterView.this, FansView.class);
	
		 		Bundle bundle4 = new Bundle();
		 		bundle4.putSerializable("recommandinfo", recommandinfo);
		 		bundle4.putString("uid", userinfo.uid);
		 		bundle4.putInt("from", 1);
		 		intents.putExtras(bundle4);
		 		intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				
				break;
			// A ret of 1 means the follow succeeded. Relationship 0 becomes 3 and 1 becomes 2,
			// then the local fan count goes up by one, for example 5 becomes 6, without asking the
			// server again.
			case YESORNO:
				IDialog.cancelDialog();
				Gson gs6 = new Gson();
				Found found = gs6.fromJson(datas, Found.class);
				if (found.ret==1) {
					String btntext=null;
					int btnicon=0;
					Drawable drawable=null;
					
					if (userinfo.relationship==0) {
						userinfo.relationship=3;
						btntext=getResources().getString(R.string.quxiaoguanzhu);
						btnicon=R.drawable.button_4;
						drawable = getResources().getDrawable(R.drawable.guanzhu_4);
					}
					else if (userinfo.relationship==1) {
						userinfo.relationship=2;
						btntext=getResources().getString(R.string.quxiaoguanzhu);
						btnicon=R.drawable.button_3;
						drawable = getResources().getDrawable(R.drawable.guanzhu_3);
					}
					edit.setText(btntext);
					edit.setBackgroundResource(btnicon);
					edit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					userinfo.fans=userinfo.fans+1;
					fans.setText(getResources().getString(R.string.fans)+"("+userinfo.fans+")");
					// Once the viewer is following, the button always asks for confirmation and
					// then sends an unfollow, whatever isfan holds.
					edit.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							 AlertDialog.Builder  closeApplication= new AlertDialog.Builder(OtherCenterView.this);
							 closeApplication.setTitle(R.string.tishi);
							 closeApplication.setMessage(R.string.cgz);
							 closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							 {
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Map<String, String> paramsMap=new HashMap<String, String>();
									paramsMap.put("UID", Configs.sysuser.uid+"");
									paramsMap.put("FollowUID", userinfo.uid+"");
									paramsMap.put("Type", "2");
									HttpFactory.request(Type.NO, paramsMap, OtherCenterView.this);
									IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.quxiao));
								}
								
								});
							 closeApplication.setNegativeButton(R.string.cancel, null);
							 closeApplication.show();
						}
					});
				}
				
				else if (found.ret==2) {
					// A ret of 2, -1 or -2 each shows its own toast and leaves the state
					// unchanged. Any other ret shows nothing.
					Toast.makeText(OtherCenterView.this, R.string.gz1,
							Toast.LENGTH_SHORT).show();
				}
				else if (found.ret==-1) {
					Toast.makeText(OtherCenterView.this, R.string.gz2,
							Toast.LENGTH_SHORT).show();
				}
				else if (found.ret==-2) {
					Toast.makeText(OtherCenterView.this, R.string.gz3,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case NO:
				IDialog.cancelDialog();
				Gson gs7 = new Gson();
				Found founds = gs7.fromJson(datas, Found.class);
				// A successful unfollow moves relationship 2 to 1 and 3 to 0, which mirrors the
				// transitions in the follow branch.
				if (founds.ret==1) {
					String btntext=null;
					int btnicon=0;
					Drawable drawable=null;
					
					if (userinfo.relationship==2) {
						userinfo.relationship=1;
						btntext=getResources().getString(R.string.centergz);
						btnicon=R.drawable.button_3;
						drawable = getResources().getDrawable(R.drawable.guanzhu_1);
					}
					else if (userinfo.relationship==3) {
						userinfo.relationship=0;
						btntext=getResources().getString(R.string.centergz);
						btnicon=R.drawable.button_4;
						drawable = getResources().getDrawable(R.drawable.guanzhu_2);
					}
					
					edit.setText(btntext);
					edit.setBackgroundResource(btnicon);
					edit.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					// The fan count is lowered but never below zero: 3 becomes 2, and 0 stays 0.
					if (userinfo.fans>=1) {
						userinfo.fans=userinfo.fans-1;
					}
					else {
						userinfo.fans=0;
					}
					
					fans.setText(getResources().getString(R.string.fans)+"("+userinfo.fans+")");
					
					// After an unfollow the button sends a follow directly, with no confirmation.
					edit.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Map<String, String> paramsMap=new HashMap<String, String>();
							paramsMap.put("UID", Configs.sysuser.uid+"");
							paramsMap.put("FollowUID", userinfo.uid+"");
							paramsMap.put("Type", "1");
							HttpFactory.request(Type.YESORNO, paramsMap, OtherCenterView.this);
							IDialog.showDialog(OtherCenterView.this, getResources().getString(R.string.gzing));
						}
					});
				}
				
				else if (founds.ret==2) {
					Toast.makeText(OtherCenterView.this, R.string.gz1,
							Toast.LENGTH_SHORT).show();
				}
				else if (founds.ret==-1) {
					Toast.makeText(OtherCenterView.this, R.string.gz2,
							Toast.LENGTH_SHORT).show();
				}
				else if (founds.ret==-2) {
					Toast.makeText(OtherCenterView.this, R.string.gz3,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
		else
		{
			// Any failed request closes a pending loading dialog and shows the network error
			// toast, whichever type it was.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * When true, the follow button's first listener sends a follow request. It is set only from
	 * userinfo.isfan in the GETPERSONINFO branch.
	 */
	boolean isfan=false;
	
	

}
