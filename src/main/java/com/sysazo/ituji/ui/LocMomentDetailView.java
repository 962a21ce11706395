/*
 * Shows the moments of one trip as a swipeable gallery with their place, description, page count
 * and optional voice note. onCreate loads the trip's moments from the database in ascending order,
 * hands them to LocGalleryAdapter and selects the index passed in the intent. Each selection calls
 * refreshUI, which fills the text views and wires the audio label, and stops any playing audio.
 * Playback runs through playrecord and porgesshandler: message 1 refreshes the progress bar every
 * second and REMOVE stops the player, while the play and click flags shared by the listeners track
 * whether audio is running.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;

import java.io.IOException;

public class LocMomentDetailView extends Activity implements View.OnTouchListener{

	private DBHelper db;
	private MyGallery gallery;

	/**
	 * Static so that the static hidecontent and showcontent can reach it; assigned in onCreate.
	 */
	private static TextView audioimg;
	private TextView audiodes;
	private ImageView playimg;
	private TextView currentpage;
	public RelativeLayout noplayout;
	public RelativeLayout loplayout;
	private TextView address;
	private TextView showdes;
	private static RelativeLayout btoview;
	private static LinearLayout menubar;
	
	private ProgressBar sb;
	/**
	 * At 0 the next showcontent call shows the menu bar; at 1 it hides it.
	 */
	private static int menuhide = 0;

	public static int screenHeight;
	public static int screenWidth;
	private Trip trip;
	/**
	 * play is 1 while audio is playing, and click is 1 after the audio label started playback;
	 * first is explained in refreshUI.
	 */
	private int play = 0 , index = 0, first = 0, click = 0;
	/**
	 * Moment currently shown, replaced by refreshUI on each selection; it is static so that
	 * hidecontent and showcontent can read its audio path.
	 */
	private static Moment moment;
	private Moment[] moments;
	private FaceUtil faceutil;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Baseline pinch distance in pixels; each move is measured against it, and it moves forward
	 * after each applied zoom step.
	 */
	float beforeLenght = 0.0f;// 两触点距离
	float afterLenght = 0.0f;// 两触点距离
	boolean isScale = false;
	/**
	 * Accumulated zoom factor applied to the selected view's 480 by 854 size.
	 */
	float currentScale = 1.0f;// 当前缩放倍数
	
	/**
	 * Message code that stops playback; porgesshandler treats any other code as a progress tick.
	 */
	final int REMOVE = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_detail);
		db = new DBHelper(this);
		db.getInstance();
		faceutil = new FaceUtil(this);
		Bundle extras = getIntent().getExtras();
		// Without extras, moments stays null and the adapter reports no items.
		if (null != extras) {
			trip = (Trip) extras.getSerializable("trip");
			// The moments are selected by trip.tripid; index must lie within the returned array,
			// or moments[index] throws.
			moments = db.queryAllMomentDataasc(trip.tripid);
			index = extras.getInt("index");
			moment = moments[index];
			Configs.currentindex = index;
		}
		audioimg = (TextView) findViewById(R.id.audio_img);
		currentpage = (TextView) findViewById(R.id.moment_times);
		address = (TextView) findViewById(R.id.address_view);
		showdes = (TextView) findViewById(R.id.show_des);
		gallery = (MyGallery) findViewById(R.id.img_area);
		btoview = (RelativeLayout) findViewById(R.id.bto_view);
		menubar = (LinearLayout) findViewById(R.id.menubar);
		noplayout = (RelativeLayout) findViewById(R.id.tip_view);
		loplayout = (RelativeLayout) findViewById(R.id.slayout);
		
		noplayout.setVisibility(View.VISIBLE);
		
		playimg = (ImageView) findViewById(R.id.playimg);//正在播放的设置
		audiodes = (TextView) findViewById(R.id.audio_des);
		sb = (ProgressBar) findViewById(R.id.progress_horizontal);
		sb.setProgress(0);

		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		
		gallery.setAdapter(new LocGalleryAdapter(this, moments));
		
		gallery.setSelection(index);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Configs.huadong = position;
				refreshUI(position);
				
				// Changing moments while audio plays resets the panel and stops the player through
				// REMOVE.
				if (play == 1) {//停止正在播放的曲子
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
					play = 0;
					porgesshandler.sendEmptyMessage(REMOVE);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

	}
	
	/**
	 * Uses the static views and moment set by onCreate and refreshUI, so it must run after them.
	 */
	public static void hidecontent() {
		menuhide = 1;
		menubar.setVisibility(View.GONE);
		if (moment.audio != null && !moment.audio.equals("")) {
			audioimg.setVisibility(View.VISIBLE);
		}else {
			audioimg.setVisibility(View.GONE);
		}
		btoview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles on menuhide: from 0 it shows the menu bar and hides the bottom view; from 1 it hides
	 * the menu bar and restores the bottom view and the audio label, as hidecontent does.
	 */
	public static void showcontent() {
		if (menuhide == 0) {
			menuhide = 1;
			menubar.setVisibility(View.VISIBLE);
			btoview.setVisibility(View.GONE);
		}else {
			menuhide = 0;
			menubar.setVisibility(View.GONE);
			if (moment.audio != null && !moment.audio.equals("")) {
				audioimg.setVisibility(View.VISIBLE);
			}else {
				audioimg.setVisibility(View.GONE);
			}

			btoview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking with ACTION_MASK strips the pointer index, so second-finger down and up events
		// match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// Zoom starts only when the two fingers are more than 5 pixels apart.
			if (beforeLenght > 5f) {
				isScale = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScale) {
				afterLenght = spacing(event);
				if (afterLenght < 5f) {
					break;
				}

				float gapLenght = afterLenght - beforeLenght;// 变化的长度

				if (gapLenght == 0) {
					break;
				}

				if (Math.abs(gapLenght) > 5f) {
					// The distance change becomes a scale step relative to 854: fingers moving
					// 85.4 pixels further apart add 0.1, so a scale of 1.0 becomes 1.1 and the
					// view is laid out at 528 by 939.
					float scaleRate = gapLenght / 854f;// 当前缩放比例，为正表示放大为负表示缩小
					Animation myAnimation_Scale = new ScaleAnimation(currentScale, currentScale + scaleRate, currentScale,
							currentScale + scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					myAnimation_Scale.setDuration(100);
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);

					currentScale += scaleRate;

					gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int) (480f * currentScale), (int) (currentScale * 854f)));

					// Moving the baseline makes each step count only the change since the last
					// applied step.
					beforeLenght = afterLenght;
				}
				// Moves are consumed only while zooming; every other case returns false.
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Euclidean distance between the first two pointers, so the event must carry at least two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Resets the zoom state so a new selection starts unzoomed at 1.0.
			currentScale = 1.0f;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	private void refreshUI(int position) {
		if (position == 0) {
			// first stays 0 until position 0 is selected once, so the first arrival at position 0,
			// on opening or by swiping back, shows no toast; later arrivals show the first-page
			// toast.
			if (first == 0) {
				first = 1;
			}else {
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
			
		}else if (position == moments.length - 1) {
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
		moment = moments[position];
		// The text is R.string.ll, the 1-based position, a comma, R.string.tll, the total and
		// R.string.ci; position 2 of 10 moments gives 3 and 10.
		currentpage.setText(new StringBuilder().append(getResources().getString(R.string.ll)).append(position + 1).append(",").append(getResources().getString(R.string.tll)).append(moments.length).append(getResources().getString(R.string.ci)).toString());
		if (moment.linkedplace != null&& !moment.linkedplace.equals("")) {
			address.setText(moment.linkedplace);
		}else {
			address.setText(getResources().getString(R.string.unknow));
		}
		if (moment.describe != null && !moment.describe.equals("")) {
			// The view is cleared before FaceUtil fills it from the description.
			showdes.setText("");
			faceutil.hasTextToFace(showdes,moment.describe);
		} else {
			showdes.setText(getResources().getString(R.string.noinfo));
		}
		
		if (moment.audio != null && !moment.audio.equals("")) {
			audioimg.setVisibility(View.VISIBLE);
			// momentmark holds the stored duration in seconds. When it is null or 0, the label
			// reads 2s'' and 0 is passed to playrecord, which then stores the real duration; a
			// non-numeric value makes parseInt throw.
			int s = 0;
			if (moment.momentmark != null) {
				s = Integer.parseInt(moment.momentmark);
			}
			if (s>0) {
				audioimg.setText(new StringBuilder(s + "").append("s''").toString());
			}else {
				audioimg.setText("2s''");
			}
			final int ss = s;
			audioimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Playback starts only when both flags are 0; in any other state the tap sends
					// REMOVE and clears both flags, so a second tap on the label stops playback.
					if (click == 0&&play==0) {//播放
						click = 1;
						noplayout.setVisibility(View.GONE);
						loplayout.setVisibility(View.VISIBLE);
						if (ss>0) {
							audiodes.setText(new StringBuilder(ss + "").append("s''").toString());
						}else {
							audiodes.setText("2s''");
						}
						playimg.setImageResource(R.drawable.play_stop);
						play = 1;
						playrecord(moment, playimg, sb, audiodes, noplayout, loplayout, ss);
						// The play button toggles: when stopped it restarts through playrecord,
						// and when playing it shows the start icon and sends REMOVE.
						playimg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (play == 0) {
									playimg.setImageResource(R.drawable.play_stop);
									play = 1;
									click = 1;
									playrecord(moment, playimg, sb, audiodes, noplayout, loplayout, ss);
								}else {
									playimg.setImageResource(R.drawable.play_start);
									play = 0;
									porgesshandler.sendEmptyMessage(REMOVE);
								}
							}
						});
					}else {
						porgesshandler.sendEmptyMessage(REMOVE);
						play = 0;
						click = 0;
					}
				}
			});
		}else {
			audioimg.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Replaces any existing player, restarts the progress loop, then prepares the audio path
	 * synchronously and starts it. The completion and error listeners restore the idle panel and
	 * clear play and click, and a setup exception does the same through resetrow.
	 */
	private void playrecord(final Moment tempmoment, final ImageView audioimg , final ProgressBar sb, final TextView audiodes, final RelativeLayout noplayout, final RelativeLayout loplayout,  final int ss){
		if (this.sb != null) {
			this.sb = null;
		}
		this.sb = sb;
		sb.setProgress(0);
		// Releasing the previous player before creating a new one leaves a single player alive.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// Removing pending ticks before sending one keeps a single progress loop running.
		porgesshandler.removeMessages(1);
		porgesshandler.sendEmptyMessage(1);
		try{  
			mediaPlayer.setDataSource(tempmoment.audio);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// getDuration is in milliseconds and is truncated, so 4500 ms is stored as "4".
			if (ss==0) {//如果是第一次  或者数据库中没有存,则需要重新写入时长
				int s = (int) (mediaPlayer.getDuration()/1000);
				db.updateMomentMark(tempmoment.id, s+"");
			}
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					porgesshandler.removeMessages(1);
					audioimg.setImageResource(R.drawable.play_start);
					play = 0;
					click = 0;
					sb.setProgress(100);
					noplayout.setVisibility(View.VISIBLE);
					loplayout.setVisibility(View.GONE);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
					// Returning false makes MediaPlayer also call the completion listener.
					return false;
				}
			});
		}catch(IllegalArgumentException e){  
			e.printStackTrace();  
			resetrow(audioimg, noplayout, loplayout);
		}catch(IllegalStateException e){  
			e.printStackTrace();  
			resetrow(audioimg, noplayout, loplayout);
		}catch(IOException e){  
			e.printStackTrace();  
			resetrow(audioimg, noplayout, loplayout);
		}  
	}

	/**
	 * Stops the progress loop and frees the player after a failed setup; mediaPlayer is non-null
	 * here because playrecord has just created it.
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

	private void stoprecord(){
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	final Handler porgesshandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A progress tick computes the current position as a percentage of the duration, so
			// 1500 of 6000 ms gives 25; it re-sends itself every 1000 ms until removed.
			if (msg.what != REMOVE) {
				double s = ((double)(mediaPlayer.getCurrentPosition()) / mediaPlayer.getDuration())*100;
				int p = (int) (s);
				sb.setProgress(p);
				porgesshandler.sendEmptyMessageDelayed(1, 1000);
			}else {
				// Pending ticks are cleared before stopping, so no tick runs against a stopped
				// player.
				porgesshandler.removeMessages(1);
				stoprecord();
			}
		}
	};

	@Override
	protected void onResume() {

		super.onResume();
		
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
		// Leaving the screen stops playback through the handler; onDestroy releases the player.
		porgesshandler.sendEmptyMessage(REMOVE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		porgesshandler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops any playing audio, finishes and consumes the key; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (play == 1) {
				noplayout.setVisibility(View.VISIBLE);
				loplayout.setVisibility(View.GONE);
				play = 0;
				porgesshandler.sendEmptyMessage(REMOVE);
			}
			finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
