/*
 * Activity for the "more" screen. On creation and on every resume it reads trips and new
 * activities from DBHelper and shows their counts as badges. Seven buttons open other screens; the
 * s6 button first checks Configs.sysuser and sends the user to login when it is null. Menu action
 * 6 asks for confirmation and then stops the services, clears notifications and the stored uid,
 * and finishes. The back key returns to HomeView, and both the goback button and menu preparation
 * toggle the BaseActivity panel through isShown, show and cancel.
 */
package com.sysazo.ituji.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.service.BatteryService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.StringUtil;

public class MoreView extends BaseActivity {
    private Button goback;
    private DBHelper db;
    private Button s1;
    private Button s2;
    private Button s3;
    private Button s4;
    private Button s5;
    private Button s6;
    private Button s7;
    /**
     * Latest query results; only their lengths are used, and both are reloaded in onCreate and
     * onResume.
     */
    private Trip[] trip = null;
    private HouDong[] activity = null;
    private TextView count;
    private TextView activitycount;
    

    /** Called when Activity is being created */
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	setContentView(R.layout.more);
    	 
    	
        // The helper is built with this activity as context and must exist before the queries
        // below and the ones in onResume.
        db = new DBHelper(MoreView.this);
        db.getInstance();
        
        s1 = (Button) findViewById(R.id.s1);
        s2 = (Button) findViewById(R.id.s2);
        s3 = (Button) findViewById(R.id.s3);
        s4 = (Button) findViewById(R.id.s4);
        s5 = (Button) findViewById(R.id.s5);
        s6 = (Button) findViewById(R.id.s6);
        s7 = (Button) findViewById(R.id.s7);
        count = (TextView) findViewById(R.id.count);
        activitycount =  (TextView) findViewById(R.id.net7);
        
        trip = db.queryListTrip();
        activity = db.querynewActivity();
        
        // A badge appears only for at least one row. For example, 3 trips shows "3", while null or
        // an empty array sets GONE so the badge takes no layout space.
        if(trip!=null&&trip.length>0){
        	count.setVisibility(View.VISIBLE);
        	count.setText(""+trip.length);
        }
        else
        	count.setVisibility(View.GONE);
        
        if(activity!=null && activity.length>0){
        	activitycount.setVisibility(View.VISIBLE);
        	activitycount.setText(""+activity.length);
        }
        else
        	activitycount.setVisibility(View.GONE);
        
        goback = (Button) findViewById(R.id.goback);
        // Same toggle as onPrepareOptionsMenu: a hidden panel is shown and a shown panel is
        // cancelled.
        goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isShown()) {
					show();
				} else {
					cancel();
				}
			}
		});

        s1.setOnClickListener(s1listener);
        s2.setOnClickListener(s2listener);
        s3.setOnClickListener(s3listener);
        s4.setOnClickListener(s4listener);
        s5.setOnClickListener(s5listener);
        s6.setOnClickListener(showlistener);
        s7.setOnClickListener(s7listener);
    }
    
    public View.OnClickListener s7listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent huodongIntent = new Intent(MoreView.this, HoudongView.class);
			startActivity(huodongIntent);
		}
	};
	
    
    
	/**
	 * Without a logged-in user it sets Configs.from to 0 and opens LoginView. Otherwise it opens
	 * ShowThreadView with the string extra "from" set to "2".
	 */
	public View.OnClickListener showlistener = new View.OnClickListener() {

		public void onClick(View v) {
			if(Configs.sysuser==null){
				Configs.from = 0;
				Intent intent = new Intent(MoreView.this, LoginView.class);
				startActivity(intent);
			}
			else{
				Intent setIntent = new Intent(MoreView.this, ShowThreadView.class);
				Bundle bundles = new Bundle();
				bundles.putString("from", "2");
				setIntent.putExtras(bundles);
				startActivity(setIntent);
			}
		}
	};
    
	public View.OnClickListener s1listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent setIntent = new Intent(MoreView.this, SetView.class);
			startActivity(setIntent);
		}
	};

	public View.OnClickListener s2listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent friendIntent = new Intent(MoreView.this, FriendView.class);
			startActivity(friendIntent);
		}
	};

	public View.OnClickListener s3listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent helpIntent = new Intent(MoreView.this, HelpView.class);
			startActivity(helpIntent);
		}
	};

	public View.OnClickListener s4listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent feedIntent = new Intent(MoreView.this, FeedbackView.class);
			startActivity(feedIntent);
		}
	};

	public View.OnClickListener s5listener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent aboutIntent = new Intent(MoreView.this, AboutView.class);
			startActivity(aboutIntent);
		}
	};
	
	@Override
	protected void onMenuAction(int id) {
		// The message depends on whether a trip is being recorded, which is signalled by a
		// non-null Configs.tripid.
		if(id == 6){
			if(Configs.tripid!=null){
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.triping);
				// Only a confirm button is set in this branch. On confirm it sets Configs.close to
				// 1 and, unlike the other branch, leaves Configs.sysuser and StringUtil untouched.
				closeApplication.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Configs.close = 1;
				        		// The location service is stopped only when its static isRunning
				        		// flag is set, while the battery service is stopped
				        		// unconditionally.
				        		if(LocationService.isRunning){
				        			Intent locationservice= new Intent(MoreView.this,LocationService.class);  
				        			stopService(locationservice);
				        		}
								NotifyManager.cancelAllNotify(MoreView.this);
								Intent batteryService = new Intent(MoreView.this, BatteryService.class);  
								stopService(batteryService);  
								// Writes a null uid into the private "data" preferences, which
								// removes the key. commit writes synchronously, so the change is
								// stored before finish.
								SharedPreferences user = MoreView.this.getSharedPreferences("data", 0);
								SharedPreferences.Editor doc = user.edit();
								doc.putString("uid", null);
								doc.commit();
								finish();
							}
						});
				closeApplication.show();
			}
			else{
			AlertDialog.Builder closeApplication = new AlertDialog.Builder(this);
			closeApplication.setTitle(R.string.tishi);
			closeApplication.setMessage(R.string.close_app);
			closeApplication.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Clears the logged-in state before shutting down the services, so
							// later screens see no user.
							StringUtil.reset();
							Configs.sysuser = null;
			        		if(LocationService.isRunning){
			        			Intent locationservice= new Intent(MoreView.this,LocationService.class);  
			        			stopService(locationservice);
			        		}
							NotifyManager.cancelAllNotify(MoreView.this);
							Intent batteryService = new Intent(MoreView.this, BatteryService.class);  
							stopService(batteryService);  
							SharedPreferences user = MoreView.this.getSharedPreferences("data", 0);
							SharedPreferences.Editor doc = user.edit();
							doc.putString("uid", null);
							doc.commit();
							finish();
						}
					});
			closeApplication.setNegativeButton(R.string.cancel, null);
			closeApplication.show();
			}
		}
		else if(id == 5){
			// Id 5 finishes only when nobody is logged in. Ids 4 and 1 do nothing, and id 2 and
			// any unlisted id finish the activity.
			if(Configs.sysuser==null)
				finish();
		}
		else if(id == 2)
			finish();
		else if(id == 4){
			
		}
		else if(id == 1){
			
		}
		else
			finish();
	} 
   
	@Override
	protected void onResume() {
		// Requerying on each resume keeps the badges current after returning from screens opened
		// here. It uses the same visibility rule as onCreate.
		trip = db.queryListTrip();
		activity = db.querynewActivity();
		if(trip!=null&&trip.length>0){
        	count.setVisibility(View.VISIBLE);
        	count.setText(""+trip.length);
        }
        else
        	count.setVisibility(View.GONE);
        
        if(activity!=null && activity.length>0){
        	activitycount.setVisibility(View.VISIBLE);
        	activitycount.setText(""+activity.length);
        }
        else
        	activitycount.setVisibility(View.GONE);
		super.onResume();
		// Starts the analytics session that onPause closes.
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
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// Resets Configs.currentlayout to 0 and brings HomeView forward. CLEAR_TOP finishes
        	// any activities above an existing HomeView instead of stacking a new copy. Returning
        	// true consumes the key so the default back handling does not also run.
        	Configs.currentlayout = 0;
        	Intent i = new Intent(this, HomeView.class);                  
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            startActivity(i);
            finish();
            flag= true;
        }
        else
        	flag = super.onKeyDown(keyCode, event);
        return flag;
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Toggles the panel each time the menu is prepared. Returning true still lets the system
		// display the options menu.
		if (!isShown()) {
			show();
		} else {
			cancel();
		}
		return true;
	}
}
