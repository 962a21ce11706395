/*
 * Shows a full-screen, swipeable gallery of a trip's moments, starting at the index passed in the
 * launching intent, and refreshes the place, description, counts and an optional audio clip
 * whenever the selection changes. The moment list is the shared Configs.moments, and the selected
 * position is mirrored into Configs.huadong, which onFinish and onResume use to find the moment to
 * update. The menu actions (comments, save, like, open trip) send requests through HttpFactory
 * with this activity as callback, and onFinish parses the JSON with Gson and dispatches on the
 * Type name. Audio plays through a single MediaPlayer field: porgesshandler polls the progress
 * once a second, and a REMOVE message stops it, which the menu actions, gallery changes and the
 * back key send first when play is 1.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.CommentInfo;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener for two-finger zoom of the selected picture, and HttpCallback so that
 * HttpFactory results arrive in onFinish.
 */
public class MomentDetailView extends Activity implements OnTouchListener,HttpCallback {
	
	/**
	 * Several views and the current moment are static so the static hidecontent and showcontent
	 * can reach them; they hold the views of the most recently created instance.
	 */
	private static TextView audioimg;
	private TextView showdes;
	private TextView audiodes;
	private ProgressBar sb;
	private static Button see;
	private TextView menu1,menu2,menu3,menu4;
	public RelativeLayout noplayout,loplayout;
	/**
	 * 0 means the menu bar is hidden and the bottom view shown, 1 the reverse; showcontent flips
	 * it and hidecontent forces 0.
	 */
	private static int menuhide = 0;
	private static RelativeLayout btoview;
	private TextView currentpage;
	private static LinearLayout menubar;
	private ImageView playimg;
	private TextView address;   //地址信息
	private MyGallery gallery;   //图片gallery
	private Trip trip;  
	private List<Moment> moments;
	/**
	 * The moment on screen; refreshUI replaces it on every selection, and onResume reloads it from
	 * the list after a new comment.
	 */
	private static Moment moment;
	/**
	 * play is 1 while a clip is playing; click marks that the audio icon has already started
	 * playback, so the next tap on the icon stops it instead.
	 */
	private int play = 0;
	private int index = 0;
	/**
	 * From the launching intent: 1 shows the page counter and hides the see button, 2 does the
	 * reverse, and any other value leaves both as laid out.
	 */
	private int from = -1;
	/**
	 * Becomes 1 the first time position 0 is refreshed, so the "first" toast is skipped only on
	 * that first visit to position 0.
	 */
	private int first = 0;
	private int click = 0;
	/**
	 * Filled at the end of onCreate from the default display and public for use outside this
	 * class.
	 */
	public static int screenWidth,screenHeight;  //屏幕的宽，高
	private MediaPlayer mediaPlayer = null;
	private FaceUtil faceutil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.moment_detail);
		faceutil = new FaceUtil(this);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// The index picks the starting moment from the shared list and is also stored in
			// Configs.currentindex; moments is set only when Configs.moments is non-null.
			trip = (Trip) extras.getSerializable("trip");
			if(Configs.moments!=null){
				moments = Configs.moments;
			}
			index = extras.getInt("index");
			from = extras.getInt("from");
			moment = moments.get(index);
			Configs.currentindex = index;
		}
		
		audioimg = (TextView) findViewById(R.id.audio_img);
		currentpage = (TextView) findViewById(R.id.moment_times);
		address = (TextView) findViewById(R.id.address_view);
		showdes = (TextView) findViewById(R.id.show_des);
		gallery = (MyGallery)findViewById(R.id.img_area);
		btoview = (RelativeLayout) findViewById(R.id.bto_view);
		menubar = (LinearLayout) findViewById(R.id.menubar);
		noplayout = (RelativeLayout) findViewById(R.id.tip_view);
		loplayout = (RelativeLayout) findViewById(R.id.slayout);
		// noplayout is the idle audio panel and loplayout the playing one; every stop path shows
		// the first and hides the second together.
		noplayout.setVisibility(View.VISIBLE);
		playimg = (ImageView) findViewById(R.id.playimg);
		audiodes = (TextView) findViewById(R.id.audio_des);
		sb = (ProgressBar) findViewById(R.id.progress_horizontal);
		sb.setProgress(0);
		see = (Button) findViewById(R.id.see);
		
		menu1 = (TextView) findViewById(R.id.menu1);  //评论
		menu2 = (TextView) findViewById(R.id.menu2);  //收藏
		menu3 = (TextView) findViewById(R.id.menu3);  //点赞
		menu4 = (TextView) findViewById(R.id.menu4);  //返回
		
		// Counts are shown in brackets, e.g. a commentcount of 3 gives " (3)".
		menu1.setText(" ("+moment.commentcount+")");
		menu3.setText(" ("+moment.likecount+")");
		menu1.setOnClickListener(seepinlunListener);
		menu2.setOnClickListener(saveListener);
		menu3.setOnClickListener(goodListener);
		menu4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops any playing clip before the activity closes, the same guard the other menu
				// actions use.
				if(play == 1){
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}
				finish();
			}
		});
		
		if(from == 1){
			currentpage.setVisibility(View.VISIBLE);
			see.setVisibility(View.GONE);
		}else if(from == 2){
			currentpage.setVisibility(View.GONE);
			see.setVisibility(View.VISIBLE);
			see.setOnClickListener(seeListener);
		}
		
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// refreshUI is reached only through the selection listener below; Configs.huadong is set
		// now so like and comment updates target the starting moment before any selection event.
		gallery.setAdapter(new GalleryAdapter(this, moments));
		gallery.setSelection(index);
		Configs.huadong = index;
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(play == 1){
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}
				hidecontent();
				Configs.huadong = position;
				refreshUI(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0){
				
			}
		});
		
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
	}
	
	/** 隐藏界面内容 */
	public static void hidecontent() {
		menuhide = 0;
		menubar.setVisibility(View.GONE);
		if(moment.audio!=null&&!moment.audio.equals("")){
			audioimg.setVisibility(View.VISIBLE);
		}else{
			audioimg.setVisibility(View.GONE);
		}
		btoview.setVisibility(View.VISIBLE);
	}
	
	/** 显示界面内容 */
	public static void showcontent() {
		
		if(menuhide==0){  //全部显示
			menuhide = 1;
			menubar.setVisibility(View.VISIBLE);
			btoview.setVisibility(View.GONE);
		}else{  //全部隐藏
			menuhide = 0;
			menubar.setVisibility(View.GONE);
			if(moment.audio!=null&&!moment.audio.equals("")){
				audioimg.setVisibility(View.VISIBLE);
			}else{
				audioimg.setVisibility(View.GONE);
			}
			btoview.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Looks the trip up by its id; onFinish opens TripInfoView with the first trip returned, or
	 * shows the nothistrip toast when the list is empty.
	 */
	private OnClickListener seeListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(play == 1){
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			Map<String,String> paramsMap = new HashMap<String, String>();
			paramsMap.put("TripID", trip.tripid);
			
			HttpFactory.request(Type.SEARCHTRIPBYTRIPID, paramsMap, MomentDetailView.this);
			IDialog.showDialog(MomentDetailView.this, getResources().getString(R.string.loading));
		}
	};
	
	/**
	 * Resets the pinch state so a newly selected picture starts at scale 1 with no pinch in
	 * progress.
	 */
	private class GalleryChangeListener implements OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			//清除变量
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0f;
			afterLenght = 0f;
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	
	}
	
	/**
	 * Highlights the like item and resets the other two; with no logged-in user it opens LoginView
	 * with Configs.from 0, otherwise it sends LIKE with Tag "1", and the count changes only when
	 * onFinish gets ret 1.
	 */
	private OnClickListener goodListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(play == 1){
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			Drawable d1 = getResources().getDrawable(R.drawable.detail_menu_comment);
			menu1.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null );
			menu1.setTextColor(Color.parseColor("#ffffff"));
			
			Drawable d2 = getResources().getDrawable(R.drawable.detail_menu_save);
			menu2.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null );
			menu2.setTextColor(Color.parseColor("#ffffff"));
			
			Drawable d3 = getResources().getDrawable(R.drawable.detail_menu_good_hover);
			menu3.setCompoundDrawablesWithIntrinsicBounds(d3, null, null, null );
			menu3.setTextColor(Color.parseColor("#9EB6C6"));
			//如果没登录去登录
			if(Configs.sysuser == null){
				Configs.from = 0;
				Intent intent = new Intent(MomentDetailView.this,LoginView.class);
				startActivity(intent);
			}else{
				Map<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("UID", Configs.sysuser.uid+"");
				paramsMap.put("HostUID", trip.uid+"");
				paramsMap.put("TripID", trip.tripid);
				paramsMap.put("Tag", "1");
				paramsMap.put("MomentId", moment.momentid);
				
				HttpFactory.request(Type.LIKE, paramsMap, MomentDetailView.this);
				IDialog.showDialog(MomentDetailView.this, getResources().getString(R.string.loading));
			}
		}
		
	};
	
	/**
	 * Highlights the save item, then copies the cached detail image for the current moment;
	 * nothing is copied when the moment has no image URL.
	 */
	private OnClickListener saveListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(play == 1){
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			Drawable d1 = getResources().getDrawable(R.drawable.detail_menu_comment);
			menu1.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null );
			menu1.setTextColor(Color.parseColor("#ffffff"));
			
			Drawable d2 = getResources().getDrawable(R.drawable.detail_menu_save_hover);
			menu2.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null );
			menu2.setTextColor(Color.parseColor("#9EB6C6"));
			
			Drawable d3 = getResources().getDrawable(R.drawable.detail_menu_good);
			menu3.setCompoundDrawablesWithIntrinsicBounds(d3, null, null, null );
			menu3.setTextColor(Color.parseColor("#ffffff"));
			if(moment.image != null && !moment.image.equals("")){
				// The file name is taken between the last "/" and the last "." of the image path.
				// For example, "x/y/pic12.jpg" gives "pic12".
				String picName = AsyncImageLoader.cacheName(moment.image);
				// The name is looked up in the FileUtils.detail cache directory, and the toast
				// reports whether copytojpg returned true.
				File srcfile = new File(FileUtils.detail+picName);
				Log.e("detail", srcfile+"");
				boolean copy = FileUtils.copytojpg(srcfile);
				if(copy){
					Toast.makeText(MomentDetailView.this, R.string.savephoto, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MomentDetailView.this, R.string.savephotofail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Highlights the comment item and requests page 1 of the moment's comments, resetting
	 * Configs.curpage to match; onFinish forwards the result to MomentPinlunListView.
	 */
	private OnClickListener seepinlunListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(play == 1){
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			
			Drawable d1 = getResources().getDrawable(R.drawable.detail_menu_comment_hover);
			menu1.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null );
			menu1.setTextColor(Color.parseColor("#9EB6C6"));   //9EB6C6
			
			
			Drawable d2 = getResources().getDrawable(R.drawable.detail_menu_save);
			menu2.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null );
			menu2.setTextColor(Color.parseColor("#ffffff"));
			
			Drawable d3 = getResources().getDrawable(R.drawable.detail_menu_good);
			menu3.setCompoundDrawablesWithIntrinsicBounds(d3, null, null, null );
			menu3.setTextColor(Color.parseColor("#ffffff"));
			
			Configs.curpage = 1;
			HttpFactory.request(Type.COMMENTLIST,HttpFactory.getParamForMPinlun(1, trip.tripid,"1",moment.momentid),MomentDetailView.this);
			IDialog.showDialog(MomentDetailView.this, getResources().getString(R.string.loading));
		}
	};
	/**
	 * Pinch state: beforeLenght is the finger distance at the last applied step, and currentScale
	 * is the total scale applied so far.
	 */
	float beforeLenght=0.0f;
	float afterLenght=0.0f;
	boolean isScale=false;
	float currentScale=1.0f;
	
	//双指缩放当前图片
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking with ACTION_MASK strips the pointer index, so a second finger going down or up
		// matches the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			isScale=false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch starts only when the two fingers are more than 5 px apart.
			beforeLenght = spacing(event);
			if(beforeLenght>5f){
				isScale=true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isScale){
				afterLenght = spacing(event);
				if(afterLenght<5f)return false;
			    float gapLenght = afterLenght - beforeLenght;
			    if(gapLenght==0)return false;
			    // Changes of 5 px or less are ignored. For example, beforeLenght 100 and
			    // afterLenght 185.4 give a gap of 85.4 and scaleRate 0.1, so currentScale goes
			    // from 1.0 to 1.1.
			    if(Math.abs(gapLenght)>5f){
			    	float scaleRate = gapLenght/ 854f;
			    	// Animates from the old scale to the new one around the view's centre;
			    	// fill-after keeps the final frame.
			    	Animation myAnimation_Scale = new ScaleAnimation(currentScale,
			    			(scaleRate+currentScale),currentScale,
			    			(scaleRate+currentScale),
			    				Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			    	myAnimation_Scale.setDuration(100);
			    	myAnimation_Scale.setFillAfter(true);
			    	myAnimation_Scale.setFillEnabled(true);
			    	currentScale+=scaleRate;
			    	// Continuing the example, a scale of 1.1 sizes the item 528 by 939;
			    	// beforeLenght then moves up so the next step measures from this point.
			    	gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(480*currentScale), (int)(854*currentScale)));
			    	beforeLenght = afterLenght;
			    }
				// Consumes moves while scaling; other events return false and pass on.
				return true;
			}
			break;
		}
		return false;
	}
	
	/**计算x1,x2之间的距离*/
	private float spacing(MotionEvent event) {
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * 刷新界面UI
	 */
	private void refreshUI(int position){
		
		if(position == 0){
			if(first == 0){
				first = 1;
			}else{
				TextView text = new TextView(this);
				Toast toast = new Toast(this);
				text.setBackgroundColor(Color.parseColor("#aa000000"));
				text.setTextColor(Color.parseColor("#ffffff"));
				text.setTextSize(16f);
				text.setText(getString(R.string.first));
				toast.setView(text);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
				toast.show();
			}
		}else if(position == moments.size()-1){
			TextView text = new TextView(this);
			Toast toast = new Toast(this);
			text.setBackgroundColor(Color.parseColor("#aa000000"));
			text.setTextColor(Color.parseColor("#ffffff"));
			text.setTextSize(16f);
			text.setText(getString(R.string.last));
			toast.setView(text);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
			toast.show();
		}
		
		moment = moments.get(position);
		menu1.setText(" ("+moment.commentcount+")");
		menu3.setText(" ("+moment.likecount+")");
		// For position 2 of 10 moments this shows the numbers 3 and 10 between the ll, tll and ci
		// strings.
		currentpage.setText(getResources().getString(R.string.ll)+(position+1)+","+getResources().getString(R.string.tll)+moments.size()+getResources().getString(R.string.ci));
		
		if(moment.linkedplace != null && ! moment.linkedplace.equals("")){
			address.setText(moment.linkedplace);
		}else{
			address.setText(getResources().getString(R.string.unknow));
		}
		
		if(moment.describe != null && ! moment.describe.equals("")){
			// The view is cleared first so hasTextToFace fills an empty view; a null or empty
			// description shows the noinfo string instead.
			showdes.setText("");
			faceutil.hasTextToFace(showdes, moment.describe);	
		}else{
			showdes.setText(getResources().getString(R.string.noinfo));
		}
		
		// The click listener is reinstalled on each refresh and reads the static moment when
		// tapped, so it always plays the moment on screen.
		if(moment.audio!=null&&!moment.audio.equals("")){
			audioimg.setVisibility(View.VISIBLE);
			//点击播放或停止录音
			audioimg.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// checkaudio downloads the file off the main thread on first use and otherwise
					// returns the cached copy. It returns null if the download fails.
					new Thread() {
						@Override
						public void run() {
							final String path = checkaudio(moment.audio);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (path == null) {
										Toast.makeText(MomentDetailView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
										return;
									}
									MediaPlayer media = new MediaPlayer();
									// The length is measured with a separate MediaPlayer that is
									// released right away; prepare errors are only printed. 5400
									// ms gives 5, and a result of 0 or less shows "2s''".
									int s = 0;
									try {
										media.setDataSource(path);
										media.prepare();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									s = media.getDuration() / 1000;
									media.release();
									if (s > 0) {
										audioimg.setText(s+"s''");
									} else {
										audioimg.setText("2s''");
									}
					
									// Built the same way as in checkaudio, from the text after the
									// last "/" under FileUtils.audio, so it names the file just
									// downloaded; "a/b/v1.amr" gives "v1.amr".
									String audioName = moment.audio.substring(moment.audio.lastIndexOf("/")+1, moment.audio.length());
									final String audioPath = FileUtils.audio+audioName;
					
									//判断是否在播放
									if(click == 0 && play == 0){
										click = 1;
										noplayout.setVisibility(View.GONE);
										loplayout.setVisibility(View.VISIBLE);
										int ss = s;
										if (ss > 0) {
											audiodes.setText(ss+"s''");
										} else {
											audiodes.setText("2s''");
										}
										playimg.setImageResource(R.drawable.play_stop);
										play = 1;
										playrecord(audioPath,playimg,sb,audiodes,noplayout,loplayout);
										playimg.setOnClickListener(new OnClickListener(){
											@Override
											public void onClick(View v) {
												// Toggles: when stopped it restarts from the
												// beginning through playrecord, and when playing it
												// stops through REMOVE.
												if(play == 0){
													playimg.setImageResource(R.drawable.play_stop);
													play = 1;
													click = 1;
													playrecord(audioPath,playimg,sb,audiodes,noplayout,loplayout);
												}else{
													playimg.setImageResource(R.drawable.play_start);
													play = 0;
													porgesshandler.sendEmptyMessage(REMOVE);
												}
											}
										});
									}else{
										porgesshandler.sendEmptyMessage(REMOVE);
										play = 0;
										click = 0;
									}
								}
							});
						}
					}.start();
				}
			});
		}else{
			audioimg.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 播放录音
	 */
	private void playrecord(String audiopath,final ImageView audioimg,final ProgressBar sb,final TextView audiodes,final RelativeLayout noplayout,final RelativeLayout loplayout){
		// The handler reads the field sb, so it is pointed at the bar passed in before polling
		// starts.
		if(this.sb != null){
			this.sb = null;
		}
		this.sb = sb;
		sb.setProgress(0);
		// The previous player is released before a new one is made, so only one player exists at a
		// time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// Removing pending ticks first keeps a single one-second polling chain. The first tick is
		// handled after this method returns on the main thread, so the player is already prepared
		// by then.
		porgesshandler.removeMessages(1);
		porgesshandler.sendEmptyMessage(1);  //每秒更新一次播放进度
		try {
			mediaPlayer.setDataSource(audiopath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			//播放结束
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mplay) {
					porgesshandler.removeMessages(1);
					audioimg.setImageResource(R.drawable.play_start);
					play = 0;
					click = 0;
					sb.setProgress(100);
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
				}
			});
			//播放错误回调此函数
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					audioimg.setImageResource(R.drawable.play_start);
					play = 0;
					click = 0;
					porgesshandler.removeMessages(1);
					mediaPlayer.release();
					mediaPlayer = null;
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		} catch (IOException e) {
			e.printStackTrace();
			resetrow(audioimg, noplayout, loplayout);
		}
	}

	/**
	 * Returns to idle: it stops polling, releases and clears the player, clears both flags and
	 * shows the idle panel.
	 */
	private void resetrow(ImageView audioimg, RelativeLayout noplayout, RelativeLayout loplayout) {
		porgesshandler.removeMessages(1);
		mediaPlayer.release();
		mediaPlayer = null;
		audioimg.setImageResource(R.drawable.play_start);
		play = 0;
		click = 0;
		noplayout.setVisibility(View.VISIBLE);
		loplayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		porgesshandler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 停止录音
	 */
	private void stoprecord(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
		}
	}
	
	/**
	 * Stop message code; it differs from 1, the code used for progress ticks.
	 */
	final int REMOVE = 100;
	final Handler porgesshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE:
				porgesshandler.removeMessages(1);
				stoprecord();
				break;		
			// Progress tick: position over duration times 100, e.g. 3000 of 12000 ms gives 25. It
			// reschedules itself every 1000 ms until message 1 is removed.
			default:
				double a,b,s;
				a = mediaPlayer.getCurrentPosition();
				b = mediaPlayer.getDuration();
				s = (a / b) * 100;  //计算播放进度比例
				int p = (int)s;
				sb.setProgress(p);
				porgesshandler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		}
	};

	@Override
	public void onFinish(boolean success,String respond,String threadName) {
		if(success){
			IDialog.cancelDialog();
			final Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case SEARCHTRIPBYTRIPID:
				TripInfo tripinfo = gson.fromJson(respond, TripInfo.class);
				List<Trip> temptrip = tripinfo.trips;
				if(temptrip!=null&&temptrip.size()>0){
					Intent intents = new Intent(MomentDetailView.this,TripInfoView.class);
					Bundle bundles1 = new Bundle();
					bundles1.putSerializable("trip", temptrip.get(0));
					bundles1.putInt("flag", 1);
					intents.putExtras(bundles1);
					startActivity(intents);
				}else{
					Toast.makeText(MomentDetailView.this, R.string.nothistrip, Toast.LENGTH_SHORT).show();
				}
				break;
			case LIKE:
				Result result = gson.fromJson(respond, Result.class);
				// ret 1 adds one to the list entry at Configs.huadong and copies the count to the
				// static moment; -1 and -2 show their toasts, and other values show nothing.
				if(result.ret == 1){
					// This local shadows the static field, which is why the next lines qualify
					// MomentDetailView.moment.
					Moment moment = moments.get(Configs.huadong);
					moment.likecount = moment.likecount + 1;
					MomentDetailView.moment.likecount = moment.likecount;
					menu3.setText(" ("+MomentDetailView.moment.likecount+")");
					Toast.makeText(MomentDetailView.this, R.string.votesuccess, Toast.LENGTH_SHORT).show();
				}else if(result.ret == -1){
					Toast.makeText(MomentDetailView.this, R.string.repatevote, Toast.LENGTH_SHORT).show();
				}else if(result.ret == -2){
					Toast.makeText(MomentDetailView.this, R.string.votefail, Toast.LENGTH_SHORT).show();
				}
				break;
			case COMMENTLIST:
				// The parsed comments are passed on with the current moment and trip, whether or
				// not the list is empty.
				CommentInfo commentinfo = gson.fromJson(respond, CommentInfo.class);
				Intent intent = new Intent(MomentDetailView.this,MomentPinlunListView.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("moment", MomentDetailView.moment);
				bundles.putSerializable("trip", trip);
				bundles.putSerializable("commentinfo", commentinfo);
				intent.putExtras(bundles);
				startActivity(intent);
				break;
			default:
				break;
			}
		}else{
			IDialog.cancelDialog();
			Toast.makeText(MomentDetailView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Maps a URL to FileUtils.audio plus the text after its last "/". An existing file is returned
	 * as-is; otherwise it is downloaded in 1 KB chunks. Runs on the worker thread started in
	 * refreshUI.
	 */
	public String checkaudio(String fname){
		String audioName = fname.substring(fname.lastIndexOf("/")+1, fname.length());
		final String audiopath = FileUtils.audio+audioName;
		
		File imageFile = new File(audiopath);
		if(!imageFile.exists()){
			BufferedOutputStream bos ;
			try {
				File dirFir = new File(FileUtils.audio);
				if(!dirFir.exists()) {
					dirFir.mkdirs();
				}
				// The empty file is created before the download, so the failure paths must delete
				// it, or a later call would find it and return the empty file.
				imageFile.createNewFile();
				URL m = new URL(fname);
				HttpURLConnection conn = (HttpURLConnection) m.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream iStream = conn.getInputStream();
				bos = new BufferedOutputStream(new FileOutputStream(imageFile));
				byte[] buffer =  new byte[1024];
				int length;
				while((length = iStream.read(buffer))!=-1){
					bos.write(buffer, 0, length);
				}
				bos.close();
			} catch (MalformedURLException e) {
				//下载失败时删除不完整的文件
				imageFile.delete();
				return null;
			} catch (IOException e) {
				imageFile.delete();
				return null;
			}
			return audiopath;
		}else{
			return audiopath;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		// When Configs.pl is 1, the selected moment's comment count is raised by one and the menu
		// label is refreshed. pl is then cleared, so a later resume does not add it again.
		if(Configs.pl == 1){
			moments.get(Configs.huadong).commentcount = (moments.get(Configs.huadong).commentcount+1);;
			// The static moment is reloaded from the list so later like updates and the comment
			// screen see the new count.
			moment = moments.get(Configs.huadong);
			menu1.setText(" ("+moment.commentcount+")");
			Configs.pl = 0;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		porgesshandler.sendEmptyMessage(REMOVE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(play == 1){
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
