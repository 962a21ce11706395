/*
 * Waits on a map screen for a first location fix, then moves on to StarttripView. When GPS is on,
 * onCreate starts LocationService with this class as its listener, plus a one-second timer that
 * also starts a cell-ID lookup every ten ticks. Fixes arrive through onCurrentLocation or the
 * Baidu listener; both store the coordinate with CorrdinateHelper.rememberCoordinate and post
 * SUCCESS. All screen changes go through porgesshandler. It either tears everything down and opens
 * StarttripView or, once times reaches 60, shows the GPS-failure layout with retry and settings
 * buttons.
 */
package com.sysazo.ituji.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Offset;
import com.sysazo.ituji.location.BMapApiDemoApp;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.sql.CorrdinateHelper;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.CellIDThread;
import com.sysazo.ituji.tools.Configs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReadyView extends MapActivity implements LocationService.LocationChangeListener{

	private MapView mapview;
	
	private Button goback;
	
	private SQLiteDatabase database;
	
	private RelativeLayout getgps;
	
	private RelativeLayout gpsfail;
	
	private Button trygps;
	
	private Button setgps;
	
	/**
	 * Message codes for porgesshandler; only SUCCESS is tested by value, and any other code just
	 * triggers the times check.
	 */
	final int SUCCESS=201;
	final int CSUCCESS=555;
	final int FAIL=500;
	private Timer timer=new Timer();
	/**
	 * Timer ticks since the wait began, about one per second; 60 is the failure threshold.
	 */
	public int times=0;
	/**
	 * Count of cell-ID lookups started; the next one is due when times equals c*10.
	 */
	public  int c = 0;
	private DBHelper db=null;
	private CorrdinateHelper corrdinatedb=null;
	LocationListener mLocationListener = null; 
	
	private BMapApiDemoApp app;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ready);
		try{
		app = (BMapApiDemoApp)this.getApplication();
 	    if (app.mBMapMan == null) {
 	        app.mBMapMan = new BMapManager(getApplication());
 	        app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
 	    }
 	    
 	    app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		}catch(Exception e){}
		mapview=(MapView)findViewById(R.id.mapview);
		getgps=(RelativeLayout)findViewById(R.id.gpslayout);
		gpsfail=(RelativeLayout)findViewById(R.id.gpsfaillayout);
		trygps=(Button)findViewById(R.id.trygps);
		setgps=(Button)findViewById(R.id.setgps);
		goback=(Button)findViewById(R.id.goback);
		
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LocationService.isRunning) {
					// 服务已经开启则stop之
					Intent locationservice = new Intent(ReadyView.this,
							LocationService.class);
					stopService(locationservice);
				}
				// Setting Configs.cell to 1 stops getlocationbycellid from starting further cell
				// threads.
				Configs.cell = 1;
				triptimerTask.cancel();
					// Configs.gpsfrom picks the return screen: 1 is HomeView, clearing activities
					// above it; 2 is MylocalTripView; 3 is CenterView. Any other value starts
					// nothing and leaves this screen open.
					if (Configs.gpsfrom==1) {
						Intent intent=new Intent(ReadyView.this,HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP   
                                | Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity(intent);
						finish();
					} else if (Configs.gpsfrom==2) {
						Intent intent=new Intent(ReadyView.this,MylocalTripView.class);
						startActivity(intent);
						finish();
					} else if (Configs.gpsfrom==3) {
						Intent intent=new Intent(ReadyView.this,CenterView.class);
						startActivity(intent);
						finish();
				}
			}
		});
		mapview.setTraffic(false);
		mapview.setSatellite(false);
		//初始化坐标偏离信息
	    SharedPreferences sharedata = getSharedPreferences("data", 0); 
	    String dbpath=sharedata.getString("dbpath", null);
	    // The offset database path comes from the "data" preferences; onCurrentLocation checks the
	    // resulting database for null before using it.
	    corrdinatedb=new CorrdinateHelper(this,dbpath);
	    database=corrdinatedb.getInstance();
	    db = new DBHelper(this);
		db.getInstance();
		// 0 allows cell-ID lookups; a GPS fix, a first non-GPS fix and both back paths set it to
		// 1.
		Configs.cell=0;
	    if (checkgps()) {
			Intent locationservice = new Intent(ReadyView.this, LocationService.class);
			if (!LocationService.isRunning) {
				// 服务未开启则start之
				startService(locationservice);
			}
			// DURATION and the listener are static on LocationService, so they are set whether or
			// not the service was already running.
			LocationService.DURATION = 1000;
			LocationService.setLocationListener(this);
			timer.schedule(triptimerTask, 0, 1000);// 每秒钟执行一次
		}else{
			// Without GPS no timer is scheduled; setting times to 60 makes this FAIL show the
			// failure layout at once.
			times=60;
			porgesshandler.sendEmptyMessage(FAIL);
		}
	    trygps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getgps.setVisibility(View.VISIBLE);
				gpsfail.setVisibility(View.GONE);
				if(checkgps()){
					// Resets the counters so the 60-tick limit and the ten-tick cell schedule
					// start over; the timer itself is not scheduled here.
					times=0;
					c=0;
					Intent locationservice = new Intent(ReadyView.this,
							LocationService.class);
					if (LocationService.isRunning) {
							stopService(locationservice);
							startService(locationservice);
					} else {
						startService(locationservice);
					}
					LocationService.DURATION = 1000;
					LocationService.setLocationListener(ReadyView.this);
				}else{
					// FAIL leaves times unchanged, so the failure layout returns only if times is
					// already 60 or more.
					porgesshandler.sendEmptyMessage(FAIL);
				}
			}
		});	    
	    
	    setgps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same intent is reused for all three attempts, so NEW_TASK applies to each;
				// if the last attempt also fails, nothing opens.
				Intent intent = new Intent();
	              intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              try {
	                  startActivity(intent);
	              } catch (ActivityNotFoundException ex) {
	                         
	                          //部分手机不支持此方法，则更换为使用系统设置方法打开GPS设置
	                          intent.setAction(Settings.ACTION_SETTINGS);
	                          try {
	                              startActivity(intent);
	                          } catch (Exception e) {
	                              //如果修改系统设置失败，则打开安全设置，提示手动设置
	                              intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
	                              try {
	                                  startActivity(intent);
	                              } catch (Exception e1) {
	                                  
	                              }
	                          }
	                  }
			}
		});	    
		// Registered in onResume and removed in onPause and on SUCCESS. Any non-null fix is stored
		// without offset correction, and removefirst is set to 1 in "data" before SUCCESS is
		// posted.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					CorrdinateHelper.rememberCoordinate(location.getLatitude(), location.getLongitude(), 0.0);
					SharedPreferences sharedata = getSharedPreferences("data",0);
					SharedPreferences.Editor mEditor = sharedata.edit();
					mEditor.putInt("removefirst", 1);
					mEditor.commit();
					//获取到本地定位直接跳转
					porgesshandler.sendEmptyMessage(SUCCESS);
				}
			}
		};
	}
	
	/**
	 * Runs on the Timer's own thread, so it touches no views and reports through porgesshandler. A
	 * TimerTask can be scheduled only once, so after cancel() this field cannot be scheduled
	 * again.
	 */
	private TimerTask triptimerTask = new TimerTask() {//定时器
		@Override
		public void run() {
			getlocationbycellid(times);
			times++;
			// Failure is posted only on the tick where times becomes 60 while Configs still has no
			// coordinates; later ticks keep counting without posting.
			if(times==60&&Configs.lat==null&&Configs.loc==null){
				porgesshandler.sendEmptyMessage(FAIL);
			}
		}
		};
		
		//每10秒启动一次基站定位线程
		public void getlocationbycellid(int times){			
			if (Configs.loc == null && Configs.lat == null) {
				// With c 0, a thread starts at times 0 and c becomes 1, the next starts at 10,
				// then 20. If Configs.cell is 1 on a due tick, c stays put and times moves past
				// c*10, so no later lookup starts.
				if (times==(c*10)) {
					if (Configs.cell==0) {
						c++;
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						ContentResolver resolver = getContentResolver();
						CellIDThread cellthread = new CellIDThread(resolver,
								tm, this, handlers);
						cellthread.start();
					}
				}
			}
		}
		
		final Handler handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		};
	/**
	 * Created on the main thread with the activity, so its messages run there and may change views
	 * even when posted from the timer thread.
	 */
	final Handler porgesshandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
					if (app.mBMapMan != null) {
						app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
						app.mBMapMan.stop();
					}
					if (LocationService.isRunning) {
						// 服务已经开启则stop之
						Intent locationservice = new Intent(ReadyView.this,
								LocationService.class);
						stopService(locationservice);
					}
					triptimerTask.cancel();
					Intent intent=new Intent(ReadyView.this,StarttripView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
			}else if(times>=60){
				getgps.setVisibility(View.GONE);
				gpsfail.setVisibility(View.VISIBLE);
			}
		}
	};
    //返回键
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
        boolean rs=false;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
    		if (LocationService.isRunning) {
				// 服务已经开启则stop之
				Intent locationservice = new Intent(ReadyView.this,
						LocationService.class);
				stopService(locationservice);
			}
    		Configs.cell = 1;
    		triptimerTask.cancel();
			if (Configs.gpsfrom==1) {
				Intent intent=new Intent(ReadyView.this,HomeView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP   
                        | Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity(intent);
				finish();
			} else if (Configs.gpsfrom==2) {
				Intent intent=new Intent(ReadyView.this,MylocalTripView.class);
				startActivity(intent);
				finish();
			} else if (Configs.gpsfrom==3) {
				Intent intent=new Intent(ReadyView.this,CenterView.class);
				startActivity(intent);
				finish();
			}
			// The key is consumed even when gpsfrom matches none of the three values, so back then
			// leaves this screen open.
			rs = true;
        }
        return rs?true:super.onKeyDown(keyCode, keyEvent);
	}
	@Override
	public void onCurrentLocation(Location location) {
		porgesshandler.sendEmptyMessage(1);
		if (location != null) {
			// A GPS fix is always accepted and ends cell lookups; other providers are used only
			// while Configs has no coordinates.
			if (location.getProvider().equals("gps")) {
				Configs.cell=1;
				LocationService.DURATION = 1000;
				// One decimal with US symbols gives the offset-table lookup key and keeps '.' as
				// the separator, so Float.parseFloat can read it back; 116.3972 becomes "116.4".
				DecimalFormat decimalFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
				String rlons = decimalFormat.format(location.getLongitude());
				String rlats = decimalFormat.format(location.getLatitude());
				if(database!=null){
					Offset offsets = CorrdinateHelper.Correctoffset( Float.parseFloat(rlons),
							 Float.parseFloat(rlats), database);
					if (offsets != null) {
						// adjustLatLng gets offset2 before offset1, and its result is read as
						// latitude at index 0 and longitude at index 1.
						double[] ps = CorrdinateHelper.adjustLatLng(offsets.offset2, offsets.offset1,location.getLatitude(), location.getLongitude());
						rlats = String.valueOf(ps[0]);
						rlons = String.valueOf(ps[1]);
						double rlat=Double.parseDouble(rlats);
						double rlon=Double.parseDouble(rlons);
						CorrdinateHelper.rememberCoordinate(rlat,rlon,0.0);
						porgesshandler.sendEmptyMessage(SUCCESS);
					}else{
						// With no matching offset row, or no offset database, fixed increments are
						// added to the raw GPS coordinates instead.
						double rlat=location.getLatitude() + 0.000373;
						double rlon=location.getLongitude() + 0.005541;
						CorrdinateHelper.rememberCoordinate(rlat,rlon,0.0);
						porgesshandler.sendEmptyMessage(SUCCESS);
					}
				}else{
					double rlat=location.getLatitude() + 0.000373;
					double rlon=location.getLongitude() + 0.005541;
					CorrdinateHelper.rememberCoordinate(rlat,rlon,0.0);
					porgesshandler.sendEmptyMessage(SUCCESS);
				}
			}else{
				if (Configs.loc == null && Configs.lat == null) {
					Configs.cell = 1;
					DecimalFormat decimalFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
					String rlons = decimalFormat.format(location.getLongitude());
					String rlats = decimalFormat.format(location.getLatitude());
					if (database != null) {
						Offset offsets = CorrdinateHelper.Correctoffset(
								Float.parseFloat(rlons),
								Float.parseFloat(rlats), database);
						if (offsets != null) {
							double[] ps = CorrdinateHelper.adjustLatLng(
									offsets.offset2, offsets.offset1,
									location.getLatitude(),
									location.getLongitude());
							// Non-GPS corrected values get fixed amounts subtracted, with a
							// smaller longitude shift than the GPS increment.
							rlats = String.valueOf(ps[0] - 0.000373);
							rlons = String.valueOf(ps[1] - 0.002541);
							double rlat = Double.parseDouble(rlats);
							double rlon = Double.parseDouble(rlons);
							CorrdinateHelper.rememberCoordinate(rlat, rlon, 0.0);
							porgesshandler.sendEmptyMessage(SUCCESS);
						} else {
							// Without an offset the rounded one-decimal values are stored, so
							// latitude 39.9151 is saved as 39.9.
							double rlat = Double.parseDouble(rlats);
							double rlon = Double.parseDouble(rlons);
							CorrdinateHelper.rememberCoordinate(rlat, rlon, 0.0);
							porgesshandler.sendEmptyMessage(SUCCESS);
						}
					} else {
						double rlat = Double.parseDouble(rlats);
						double rlon = Double.parseDouble(rlons);
						CorrdinateHelper.rememberCoordinate(rlat, rlon, 0.0);
						porgesshandler.sendEmptyMessage(SUCCESS);
					}
				}
			}
		}else{
			porgesshandler.sendEmptyMessage(FAIL);
		}
	}
	//手机GPS是否打开
	private boolean checkgps(){
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location being on still returns false.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onResume() {
		    // Re-registers the Baidu listener and restarts the map manager on every return to the
		    // screen, undoing the removal in onPause.
		    BMapApiDemoApp app = (BMapApiDemoApp) this.getApplication();
	 	    app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
	        app.mBMapMan.start();
	        super.onResume();
	        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
	    app.mBMapMan.stop();
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onStop() {
    	super.onStop();
    	porgesshandler.sendEmptyMessage(FAIL);
    }
}
