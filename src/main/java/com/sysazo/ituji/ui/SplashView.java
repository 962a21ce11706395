/*
 * Shows a full-screen splash image, waits two seconds, then either opens HomeView directly or
 * first replays a stored login. onCreate puts a previously cached splash picture over the default
 * welcome drawable and posts a delayed message to the handler. The handler reads the "autologin"
 * preference and the first saved LoginBean, sending a LOGIN request whose result arrives in
 * onFinish. The arrow button skips the wait by clearing Configs.tiaozhuan; the handler does
 * nothing once that flag is false. onFinish also handles a REBORROWTRIP response by replacing the
 * locally stored trips and comments.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.LoginBean;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashView extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener ,HttpCallback{
	/**
	 * Created in onCreate and used by the handler and onFinish to read saved logins and rewrite
	 * trip rows.
	 */
	private DBHelper db = null;
	private ViewFlipper flipper;
	private GestureDetector mGestureDetector;
	private ImageView jiantou, splash;
	/**
	 * Holds the saved logins read when auto-login is on; only index 0 is used for the request.
	 */
	private LoginBean loginbeans[] ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since requestWindowFeature is only accepted before
		// content is added; passing false, false turns on full screen and removes the title bar.
		loadImg(savedInstanceState, false, false);
		setContentView(R.layout.splash_view);
		splash = (ImageView) findViewById(R.id.splash);
		jiantou = (ImageView) findViewById(R.id.jiantou);
		db = new DBHelper(this);
		db.getInstance();
		// The "data" preferences file is shared with the handler and onFinish: "splash" holds a
		// cached image path, while "autologin" and "uid" record the login state.
		SharedPreferences data = getSharedPreferences("data", 0);
		String str=data.getString("splash", null);
		// The bundled welcome image is set first, so a missing or unreadable cached file still
		// leaves a picture on screen.
		splash.setImageResource(R.drawable.welcome);
			if (str != null) {//如果图片加载失败,则删除该图片文件
				try {
					BitmapManager.getInstance().putBitmap(str,2);
					// Any exception in this block is swallowed, leaving the welcome drawable in
					// place.
					Bitmap bitmap = BitmapManager.getInstance().getBitmap(str);
					if(bitmap != null){
						splash.setImageBitmap(bitmap);
					}else{
						FileUtils.deleteImagefile(str);
					}
				} catch (Exception e) {
				}

			}
		// Flipper touches reach this detector through onTouch; setLongClickable lets the flipper
		// itself keep taking the touch stream even though the detector's callbacks return false.
		mGestureDetector = new GestureDetector(this);

		flipper = (ViewFlipper) findViewById(R.id.details);

		flipper.setOnTouchListener(this);
		flipper.setLongClickable(true);
		jiantou.setOnClickListener(startListener);
		// After 2000 ms the handler decides where to go; a tap on the arrow before then navigates
		// immediately.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 2000);
	}

	protected void loadImg(Bundle savedInstanceState, boolean isFullScreen,
			boolean isTitleBar) {
		super.onCreate(savedInstanceState);
		if (!isFullScreen) {
			// 全屏显示
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (!isTitleBar) {
			// 取消标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Clears Configs.tiaozhuan before leaving, so the pending delayed message finds the flag false
	 * and does not start HomeView a second time.
	 */
	private View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Configs.tiaozhuan = false;
			Intent intent = new Intent();
			Bundle be = new Bundle();
			be.putInt("showtip",2);
			intent.putExtras(be);
			intent.setClass(SplashView.this, HomeView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. Only
	 * what 1 is handled. Example: autologin 1 with one stored LoginBean sends its Email and
	 * PassWord as a LOGIN request and waits for onFinish; autologin 0, or 1 with no stored login,
	 * opens HomeView with showtip 2 at once.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (Configs.tiaozhuan) {
					SharedPreferences data = getSharedPreferences("data", 0);
					int status=data.getInt("autologin", 0);	
					
					if(status==1){
						loginbeans=db.queryLoginBean();
						if (loginbeans!=null&&loginbeans.length>0) {
							LoginBean lb = loginbeans[0];
							Map<String, String> paramsMap = new HashMap<String, String>();
							paramsMap.put("Email", lb.email);
							paramsMap.put("PassWord", lb.pwd);
							HttpFactory.request(Type.LOGIN, paramsMap,SplashView.this);
							
						}else{
							Intent intent = new Intent();
							Bundle be = new Bundle();
							be.putInt("showtip",2);
							intent.putExtras(be);
							intent.setClass(SplashView.this, HomeView.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
						
					}else{
						Intent intent = new Intent();
						Bundle be = new Bundle();
						be.putInt("showtip",2);
						intent.putExtras(be);
						intent.setClass(SplashView.this, HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}
				break;
			}
		}
	};

	/**
	 * Callback for HttpFactory requests; thanname is a Type constant's name, and Type.valueOf
	 * throws for any other string. Every LOGIN outcome, success or failure, ends on HomeView with
	 * showtip 2.
	 */
	@Override
	public void onFinish(boolean isSuccess, String respones, String thanname) {
		if(isSuccess){
		
		Type temptype=Type.valueOf(thanname);
			Gson gson = new Gson();
			switch (temptype) {
			case REBORROWTRIP:
				IDialog.cancelDialog();
				try {
					TripInfo tripinfo=gson.fromJson(respones, TripInfo.class);
					if(tripinfo!=null){
						// Rows of type 1 are cleared before the new list is inserted, so the table
						// mirrors the response; each trip's old comments are removed by tripid
						// before its comments are reinserted with that tripid attached.
						db.deleteTripData(1);
						List<Trip> temptrip = tripinfo.trips;
						if (temptrip!=null&&temptrip.size()>0) {
							int count=temptrip.size();
							for(int i=0;i<count;i++){
								Trip trip=temptrip.get(i);
								trip.type=1;
								db.deleteBorrowPinlun(trip.tripid);// 先删除评论信息
								db.insertBorrowTrip(trip);
					
								List<Comment> comments = trip.comments;
								if(comments!=null&&comments.size()>0){
									int commentCount=comments.size();
									for(int j=0;j<commentCount;j++){
										Comment comment=comments.get(j);
										comment.tripid=trip.tripid;
										db.insertPunlin(comment);
									}
								
							}
								
							
							
						}
							
						
					}
					}
					// The refresh time is saved even when the response parsed to null; an
					// exception anywhere above skips this and the screen change. This intent
					// carries no showtip extra.
					SharedPreferences data = this.getSharedPreferences("data", 0);
					SharedPreferences.Editor sharedata = data.edit();
					sharedata.putString("resershtime", TimeUtil.gettime());
					sharedata.commit();
					Intent intent = new Intent();
					intent.setClass(SplashView.this, HomeView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
			
				
				break;
			case LOGIN:
				// A parse failure leaves user null, which is handled the same way as a rejected
				// login.
				UserInfo user=null;
				try {
					user=gson.fromJson(respones, UserInfo.class);
				} catch (Exception e) {
				}
				if(user!=null){
					// ret 1 marks a successful login: the user is kept in the static
					// Configs.sysuser, and autologin plus uid are stored so the next launch logs
					// in again.
					if(user.ret==1){
						Configs.sysuser=user;
						SharedPreferences data = getSharedPreferences("data", 0);
						SharedPreferences.Editor sharedata = data.edit();
						sharedata.putInt("autologin", 1);
						sharedata.commit();
						
						SharedPreferences userdata = getSharedPreferences("data", 0);
						SharedPreferences.Editor nameData = userdata.edit();
						nameData.putString("uid", user.uid);
						nameData.commit();

			           	Intent intent = new Intent();
			           	Bundle be = new Bundle();
			           	be.putInt("showtip",2);
						intent.putExtras(be);
	           			intent.setClass(SplashView.this, HomeView.class);
	           			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
	           			startActivity(intent);
	           			finish();
					}else{
						Intent intent = new Intent();
						Bundle be = new Bundle();
						be.putInt("showtip",2);
						intent.putExtras(be);
						intent.setClass(SplashView.this, HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				
				}else{
					Intent intent = new Intent();
					Bundle be = new Bundle();
					be.putInt("showtip",2);
					intent.putExtras(be);
					intent.setClass(SplashView.this, HomeView.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				
				}
				break;
			}
		}else{
			// Only LOGIN failures are handled; any other failed request leaves the activity as it
			// is.
			Type temptype=Type.valueOf(thanname);
			switch (temptype) {
			
			case LOGIN:
				Intent intent = new Intent();
				Bundle be = new Bundle();
				be.putInt("showtip",2);
				intent.putExtras(be);
				intent.setClass(SplashView.this, HomeView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			}
			
		}
		
		
	}

	/**
	 * These gesture callbacks either return false or do nothing, so the detector reacts to no
	 * gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
