/*
 * Edits an existing Moment received in the launching Intent, together with its Trip. It fills in
 * the text, recorded audio, picture and place, lets the user change each one, writes the result
 * back through DBHelper.updateMomentData, and then returns to LocMomentView. Audio is recorded by
 * starting RecordService when the record button is pressed and stopping it on release. The
 * finished file path arrives through a broadcast that recordReceiver handles only between onResume
 * and onPause. Pictures come from the camera, whose output file is chosen before launch, or from a
 * content picker; onActivityResult checks them and keeps the path in pictureUrl. The listeners
 * fill in shared fields such as voicePath, pictureUrl, times and delimg, saveListener reads them,
 * and static Configs fields carry values between this screen and other code.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.POIInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.multimedia.RecordService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.HttpRequest;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.RecordTimerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HttpCallback so that the POI lookup started by placeListener reports back through
 * onFinish.
 */
public class EditMomentView extends Activity implements HttpCallback{
	/**
	 * Message code that handlerrecord reacts to by ending the recording and showing the
	 * recording-time notice; any other code is ignored.
	 */
	private static final int OVER=33;
	private Button save;//保存按钮
	private ImageView pic;//图片
	private HttpRequest request=null;
	private Button curplacetext;//当前位置
	private Button creama;//拍照
	private Button photo;//相册
	private Button cancle;//取消
	private Button audiobutton;//录音按钮
	/**
	 * Picture for the moment. It is a file: Uri set before the camera launches, a plain file path
	 * after a gallery pick, or null when there is no picture or it was removed. saveListener
	 * strips a file: prefix before storing it.
	 */
	private Uri pictureUrl = null;
	/**
	 * Path of the audio to save. It is set from the moment on open or from the RECORD_SUCCESS
	 * broadcast, and cleared when the record button is released or the audio is deleted.
	 */
	private String voicePath=null;
	/**
	 * Moment as loaded from the Intent. Its id selects the row to update, and its fields are the
	 * fallback for anything the user leaves unchanged.
	 */
	private Moment tempmoment;//临时对象
	private Button goback;//返回按钮
	private IntentFilter filter=null;
	private Button sayover;//说话完成按钮
	private Trip trip;//当前日记
	private RelativeLayout recordlayout;//录音布局
	private RelativeLayout chooselayout;//添加照片布局
	private ImageView noredio;	//没有录音
	private EditText keyword;//描述
	private GridView imageList;//表情Grid
	private ImageView tip1;//文本
	private ImageView delado;//删除录音
	private ImageView delimgs;//删除图片
	private ImageView notext;//没有文字
	private ImageView rephoto;//照片
	private RelativeLayout facelayout;//表情布局
	/**
	 * Built fresh on each save from the screen state and tempmoment, then passed to
	 * updateMomentData.
	 */
	private Moment editmoment;//编辑好的对象
	//播放
	private MediaPlayer mediaPlayer;
	/**
	 * Playback toggle: 0 idle, 1 playing. playListener flips it, and the completion and error
	 * callbacks set it back to 0.
	 */
	private int play=0;
	/**
	 * Set to 1 once the user removes the picture, so saving writes a null pic instead of copying
	 * tempmoment.pic.
	 */
	private int delimg=0;
	private TextView audiotext;//录音时间
	private DBHelper db;//数据库
	private List<Map<String, Object>> data;//表情
	/**
	 * Length of the audio in seconds. It comes from momentmark when the screen opens or from
	 * Configs.recordtime when a new recording arrives, and is saved as a string in momentmark.
	 */
	private int times=0;//初始秒表为0
	private FaceUtil faceutil;
	private LinearLayout readio;//录音显示
	private ImageView delcontent;
	/**
	 * Request code for the camera; the gallery picker uses 0, and onActivityResult switches on
	 * these two.
	 */
	private static final int CAMERA_REQUEST_CODE = 3023;
	/**
	 * requestWindowFeature must run before setContentView, and every view must be looked up before
	 * the prefill and the listener wiring below use it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.editmoment);
		//初始化表情
		faceutil=new FaceUtil(this);
		//初始化控件
		curplacetext=(Button) findViewById(R.id.curplace);
		save=(Button) findViewById(R.id.save);
		goback=(Button) findViewById(R.id.goback);
		recordlayout=(RelativeLayout) findViewById(R.id.startrecord);
		chooselayout=(RelativeLayout) findViewById(R.id.fudongup);
		sayover=(Button) findViewById(R.id.sayover);
		audiobutton=(Button) findViewById(R.id.menu2);
		creama=(Button) findViewById(R.id.creama);
		photo=(Button) findViewById(R.id.photo);
		cancle=(Button) findViewById(R.id.cancle);
		tip1=(ImageView) findViewById(R.id.tip1);
		pic=(ImageView) findViewById(R.id.aleradypic);
		audiotext=(TextView) findViewById(R.id.aleradyadu);
		delimgs=(ImageView) findViewById(R.id.delimg);
		delado=(ImageView) findViewById(R.id.delado);
		delcontent=(ImageView) findViewById(R.id.delcontent);
		rephoto=(ImageView) findViewById(R.id.rephoto);
		noredio=(ImageView) findViewById(R.id.noreadio);
		notext=(ImageView) findViewById(R.id.notext);
		readio=(LinearLayout) findViewById(R.id.readio);
		facelayout=(RelativeLayout) findViewById(R.id.facelayout);
		imageList=(GridView) findViewById(R.id.imglist);	
		keyword=(EditText) findViewById(R.id.keyword);
		db=new DBHelper(this);
		db.getInstance();
		//获取传递过来的值
		Bundle bundle=this.getIntent().getExtras();
		// Without extras, tempmoment and trip both stay null and the prefill block below is
		// skipped.
		if(bundle!=null){
			tempmoment=(Moment) bundle.getSerializable("moment");	
			trip=(Trip) bundle.getSerializable("trip");	
		}
		//取到当前编辑对象
		if(tempmoment!=null){
			// A non-null describe shows the text, the active text icon with the face picker
			// attached, and a delete button that clears the field. Otherwise the placeholder shows
			// and the icon's click handler is removed.
			if(tempmoment.describe!=null){
				notext.setVisibility(View.GONE);
				keyword.setText(tempmoment.describe);
				delcontent.setVisibility(View.VISIBLE);				
				tip1.setBackgroundResource(R.drawable.stext);
				tip1.setOnClickListener(faceListener);
				delcontent.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						keyword.setText("");
						delcontent.setVisibility(View.GONE);
					}
				});
			}else{
				delcontent.setVisibility(View.GONE);
		    	notext.setVisibility(View.VISIBLE);
		    	tip1.setBackgroundResource(R.drawable.text);	
		    	tip1.setOnClickListener(null);
			}
			//音频
			if(tempmoment.audio!=null){
				readio.setVisibility(View.VISIBLE);
				noredio.setVisibility(View.GONE);
				audiotext.setVisibility(View.VISIBLE);
				int s=0;
				if(tempmoment.momentmark!=null){
					s=Integer.parseInt(tempmoment.momentmark);
					times=s;
				}
				audiotext.setText("　"+s+"s''");
				delado.setVisibility(View.VISIBLE);
				// Taking voicePath from the stored moment means a save without a new recording
				// still goes through the audio branches of saveListener.
				voicePath=tempmoment.audio;
				delado.setOnClickListener(delListener);
				audiotext.setOnClickListener(playListener);
				audiobutton.setText(getResources().getString(R.string.replayrecode));
			}else{
				audiobutton.setText(getResources().getString(R.string.laly));
				readio.setVisibility(View.GONE);
				noredio.setVisibility(View.VISIBLE);
				audiotext.setVisibility(View.VISIBLE);
				delado.setVisibility(View.GONE);
			}
			//照片
			if(tempmoment.pic!=null){
				// The bitmap is loaded into BitmapManager under the stored path and read back. If
				// nothing comes back, the picture is treated as absent: pictureUrl is cleared and
				// the add-photo placeholder is shown instead.
				pictureUrl=Uri.parse(tempmoment.pic);
				BitmapManager.getInstance().putBitmap(tempmoment.pic,2);
				Bitmap scartBitmap=BitmapManager.getInstance().getBitmap(tempmoment.pic);
				if(scartBitmap!=null){
					pic.setImageBitmap(scartBitmap);
					rephoto.setVisibility(View.GONE);
					delimgs.setVisibility(View.VISIBLE);
					delimgs.setOnClickListener(delImgListener);
				}else{
					rephoto.setVisibility(View.VISIBLE);
					delimgs.setVisibility(View.GONE);
					pic.setImageBitmap(null);
					pictureUrl=null;
					rephoto.setOnClickListener(mothedListener);
				}
			}else{
				rephoto.setVisibility(View.VISIBLE);
				delimgs.setVisibility(View.GONE);
				pic.setImageBitmap(null);
				pictureUrl=null;
				rephoto.setOnClickListener(mothedListener);
			}
			// A null or empty linkedplace shows the noplace string, and that label text is what
			// saving stores as linkedplace.
			if(tempmoment.linkedplace!=null&&!tempmoment.linkedplace.equals("")){				
				curplacetext.setText(tempmoment.linkedplace);				
			}else{
				curplacetext.setText(getString(R.string.noplace));	
			}	
		}
		curplacetext.setOnClickListener(placeListener);
		save.setOnClickListener(saveListener);
		goback.setOnClickListener(gobackListener);
		audiobutton.setOnTouchListener(audioListener);
		sayover.setOnClickListener(overvoiceListener);
		//获取表情
		keyword.setOnFocusChangeListener(new OnFocusChangeListener(){
			//内容获得焦点
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches the text icon to its active state and closes the face
				// grid. Losing focus hides the soft keyboard, closes the grid and offers the
				// delete button when the field has text.
				if(hasFocus){
					if(keyword.getText()!=null){
						tip1.setBackgroundResource(R.drawable.stext);
						notext.setVisibility(View.GONE);
						tip1.setOnClickListener(faceListener);
					}else{
						delcontent.setVisibility(View.GONE);
				    	notext.setVisibility(View.VISIBLE);
				    	tip1.setBackgroundResource(R.drawable.text);	
				    	tip1.setOnClickListener(null);
					}
					//如果表情显示
					if(facelayout.getVisibility()==View.VISIBLE){
						facelayout.setVisibility(View.GONE);
					}
				}else{
					//隐藏软键盘
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
					//如果表情界面是显示的则去掉
					if(facelayout.getVisibility()==View.VISIBLE){
						facelayout.setVisibility(View.GONE);
					}
					//显示删除按钮
					if(!keyword.getText().toString().equals("")){
						delcontent.setVisibility(View.VISIBLE);
						delcontent.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
								keyword.setText("");
								delcontent.setVisibility(View.GONE);
							}
						});
					}	
				}
			}
		});	
		//相机
		creama.setOnClickListener(creamListener);
		//图库
		photo.setOnClickListener(photolistener);
		//取消
		cancle.setOnClickListener(canclelistener);
	}
	/**
	 * 取消监听
	 */
	private OnClickListener canclelistener=new OnClickListener(){
		// Highlights cancel and hides the add-photo chooser without touching pictureUrl.
		public void onClick(View v) {
			creama.setBackgroundResource(R.drawable.camera);
			photo.setBackgroundResource(R.drawable.album);
			cancle.setBackgroundResource(R.drawable.cancel_hover);
			chooselayout.setVisibility(View.GONE);
		}		
	};
	/**
	 * 图库监听
	 */
	private OnClickListener photolistener=new OnClickListener(){
		public void onClick(View v) {
			creama.setBackgroundResource(R.drawable.camera);
			photo.setBackgroundResource(R.drawable.album_hover);
			cancle.setBackgroundResource(R.drawable.cancel);
			// Uses ACTION_GET_CONTENT with request code 0; onActivityResult resolves the returned
			// content Uri to a file path.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 0);
			chooselayout.setVisibility(View.GONE);
		}	
	};
	/**
	 * 删除当前图片
	 */
	private OnClickListener delImgListener=new OnClickListener(){
		public void onClick(View v) {
			// Clearing pictureUrl alone would make save fall back to tempmoment.pic, so delimg
			// records that the old picture must be dropped.
			delimg=1;
			rephoto.setVisibility(View.VISIBLE);
			delimgs.setVisibility(View.GONE);
			pic.setImageBitmap(null);
			pictureUrl=null;
			rephoto.setOnClickListener(mothedListener);
		}	
	};
	/**
	 * 选择添加照片方式
	 */
	private OnClickListener mothedListener=new OnClickListener(){
		public void onClick(View v) {
			// Opens the camera/album/cancel chooser, which is hidden again by any of its three
			// buttons.
			chooselayout.setVisibility(View.VISIBLE);
			chooselayout.setFocusable(true);
			chooselayout.setClickable(true);
		}		
	};
	//表情监听
	private OnClickListener faceListener=new OnClickListener(){
		public void onClick(View v) {
			// Offers the delete button when there is text, then toggles the face grid. Opening the
			// grid rebuilds the data list and re-sets the adapter each time through
			// initfaceWindow.
			if(!keyword.getText().toString().equals("")){
				delcontent.setVisibility(View.VISIBLE);
				delcontent.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						keyword.setText("");
						delcontent.setVisibility(View.GONE);
					}
				});
			}
			if(facelayout.getVisibility()==View.VISIBLE){
				facelayout.setVisibility(View.GONE);
			}else{
				facelayout.setVisibility(View.VISIBLE);
				initfaceWindow();
			}		
		}
	};
	//初始化表情界面
	private void initfaceWindow(){
		// setData must run before setAdapter, because the adapter's getCount reads data and data
		// is null until the first call.
		setData();
		imageList.setAdapter(adapter);
		//监听
		imageList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes FaceUtil.str, the same array setData read, so the grid and
				// the chosen entry stay aligned. The grid closes after one pick.
				faceutil.hasFace(keyword,FaceUtil.str[position]);
				facelayout.setVisibility(View.GONE);
			}	
		});
	}
	/**
	 * 获取表情数据
	 */
	private void setData(){
		data = new ArrayList<Map<String, Object>>();
		// Uses a fixed count of 92 entries. FaceUtil.str and FaceUtil.face must each hold at least
		// 92 items, or setData and getView throw ArrayIndexOutOfBoundsException.
		for(int i=0;i<92;i++){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", FaceUtil.str[i]);
			data.add(map);
	   }
	}
	//表情adapter
	private BaseAdapter adapter=new BaseAdapter(){
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the map contents are never returned.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View faceView=null;
			// Reuses a recycled row when the grid offers one and inflates faceitem otherwise.
			// Either way, the image is reset for the current position.
			if (convertView == null) {
				faceView= getLayoutInflater().inflate(R.layout.faceitem, null);
			}else {
				faceView=convertView;
			}
			ImageView image=(ImageView) faceView.findViewById(R.id.markimg);
			image.setImageResource(FaceUtil.face[position]);
			return faceView;
		}
	};
	/**
	 * 停止播放录音
	 */
	private void stoprecord(){
		// Stops playback but keeps the player; playrecord releases it before creating the next
		// one. Does nothing when no player exists.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			Drawable drawable=getResources().getDrawable(R.drawable.play);
			audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			play=0;
		}
	} 	
	private OnClickListener playListener = new OnClickListener(){
		public void onClick(View v) {
			// Does nothing without a voicePath. Otherwise, play 0 starts playback with the stop
			// icon, and play 1 stops it and restores the play icon.
			if(voicePath!=null){
				if(play==0){
					Drawable drawable=getResources().getDrawable(R.drawable.stop);
					audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					play=1;
					playrecord(voicePath,audiotext);	
				}else{
					Drawable drawable=getResources().getDrawable(R.drawable.play);
					audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					play=0;
					stoprecord();
				}
			}	
		}
	};
	private OnClickListener delListener=new OnClickListener(){
		public void onClick(View v) {
			// Playback stops first so the removed audio is not still playing. Clearing voicePath
			// sends the next save through the no-audio branch, which writes momentmark "0".
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				play=0;
			}
			voicePath=null;
			readio.setVisibility(View.GONE);
			noredio.setVisibility(View.VISIBLE);
			audiotext.setVisibility(View.GONE);
			delado.setVisibility(View.GONE);
		}	
	};

	private OnClickListener creamListener=new OnClickListener(){
		public void onClick(View v) {
			// The output file is named from the current time in milliseconds, under DCIM/Camera on
			// external storage. pictureUrl is set before launch so that onActivityResult knows
			// where the shot was written.
			chooselayout.setVisibility(View.GONE);
			facelayout.setVisibility(View.GONE);
			// onActivityResult sets this back to 0 when the captured image cannot be decoded.
			Configs.camerafrom=1;
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");				
			File tmpFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/",System.currentTimeMillis()+".jpg");
			Uri uri = Uri.fromFile(tmpFile);
			pictureUrl=uri;
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	};
	private OnClickListener overvoiceListener=new OnClickListener(){
		public void onClick(View v) {
			// Runs the same end-of-recording steps as releasing the record button, but leaves
			// voicePath as it is.
			Configs.up=1;//抬起
			sayover.setVisibility(View.GONE);
			recordlayout.setVisibility(View.GONE);
			stop();
		}	
	};
	//处理handler消息
	final Handler handlerrecord = new Handler() {  
        // Runs on the main thread. A message with what OVER stops the recorder, hides the
        // recording panel and the done button, and shows the recordtime notice.
        public void handleMessage(Message msg) {  
        	switch (msg.what) {				
				case OVER:	
					stop();
			    	sayover.setVisibility(View.GONE);
					recordlayout.setVisibility(View.GONE);	
					IDialog.shownotbenull(EditMomentView.this,EditMomentView.this.getResources().getString(R.string.recordtime));
				break;
			}
        }
	};
	private OnTouchListener audioListener=new OnTouchListener(){
		public boolean onTouch(View view, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits so that pointer variants of these actions
			// still compare equal.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {  
	        case MotionEvent.ACTION_DOWN:
	        	// Press shows the recording panel, sets Configs.up to 0, starts RecordTimerTask
	        	// with handlerrecord and then starts RecordService.
	        	recordlayout.setVisibility(View.VISIBLE);
	        	recordlayout.setClickable(true);
				facelayout.setVisibility(View.GONE);
	        	Configs.up=0;//按下
        		ContentResolver  resolver = getContentResolver();
	        	RecordTimerTask records=new RecordTimerTask(resolver,EditMomentView.this,handlerrecord);
	        	records.start();
				record();
				sayover.setVisibility(View.VISIBLE);
				break;
	        case MotionEvent.ACTION_UP:	
	        	// Release clears voicePath so that the new path can only come from the
	        	// RECORD_SUCCESS broadcast. It then hides the recording UI and asks RecordService
	        	// to stop.
	        	Configs.up=1;//抬起
	        	voicePath=null;
	        	sayover.setVisibility(View.GONE);
	        	recordlayout.setVisibility(View.GONE);
	        	stop();
	        	break;
	        }
			// Returning true consumes ACTION_DOWN, which this view needs in order to receive the
			// matching ACTION_UP.
			return true;
		}
	};
	private OnClickListener saveListener=new OnClickListener(){
		public void onClick(View v) {    
			// Saving takes one of three paths depending on voicePath: no audio; audio while
			// Configs.voicePath is unset or different; or audio equal to Configs.voicePath. Every
			// path updates the row with tempmoment.id, then opens LocMomentView with the trip and
			// finishes.
			if(keyword.getText().toString()==null&&pictureUrl==null&&voicePath==null){
				Toast.makeText(EditMomentView.this, R.string.saysomething,Toast.LENGTH_SHORT).show();
			}else{
				editmoment=new Moment();
				//如果保存前一次的录音
				if(voicePath!=null){
					//当前为初始值
					if(Configs.voicePath==null){
						// Storing the path here means a later save with the same path lands in the
						// last inner branch, which keeps the audio with its length from times.
						Configs.voicePath=voicePath;
							//如果录音 不是保存初始录音值
							if(keyword.getText().toString()!=null&&!keyword.getText().toString().equals("")){
								// Each later step overwrites mark: text gives "4", audio then
								// gives "3", and a new picture then gives "0". So with text, audio
								// and a picture, the stored mark is "0".
								editmoment.describe=keyword.getText().toString();
								editmoment.mark="4";
							}else{
								editmoment.describe=tempmoment.describe;
								editmoment.mark=tempmoment.mark;
							}
							if(voicePath!=null){
								editmoment.audio=voicePath;
								editmoment.mark="3";
								// momentmark stores the recording length, so times 7 becomes "7",
								// which onCreate parses back on the next edit.
								editmoment.momentmark=times+"";
							}else{
								editmoment.audio=tempmoment.audio;
								editmoment.mark=tempmoment.mark;
								editmoment.momentmark="0";
							}
							if(pictureUrl!=null){
								String picpath=pictureUrl.toString();
								if(picpath.toString().indexOf("file:")>-1){
									picpath=picpath.toString().substring(7,picpath.toString().length());
								}else{
									picpath=picpath.toString();
								}
								FileUtils.transferphoto(EditMomentView.this,picpath);
								editmoment.pic=picpath;
								editmoment.mark="0";
							}else{
								// With no new picture, delimg decides between dropping the picture
								// and keeping tempmoment.pic. mark falls back to tempmoment.mark
								// only when no earlier step set it.
								if(delimg==1){
									editmoment.pic=null;	
									if(editmoment.mark==null){
										editmoment.mark=tempmoment.mark;
									}
								}else{
									editmoment.pic=tempmoment.pic;
									if(editmoment.mark==null){
										editmoment.mark=tempmoment.mark;
									}
								}
							}	
							// The place label text is stored as it is, so the noplace string is
							// saved when no place was chosen.
							editmoment.linkedplace=curplacetext.getText().toString();
							db.updateMomentData(tempmoment.id,editmoment);
							Toast.makeText(EditMomentView.this, R.string.editsuccess,Toast.LENGTH_SHORT).show();					
							// LocMomentView is started with the same trip before this screen
							// finishes; the same steps end the other two save paths.
							Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("trip",trip);
							intent.putExtras(bundle); 
							//传递对象
							startActivity(intent);
							finish();	
					}else if(!Configs.voicePath.equals(voicePath)){
							if(keyword.getText().toString()!=null&&!keyword.getText().toString().equals("")){
								editmoment.describe=keyword.getText().toString();
								editmoment.mark="4";
							}else{
								editmoment.describe=tempmoment.describe;
								editmoment.mark=tempmoment.mark;
							}
							if(voicePath!=null){
								editmoment.audio=voicePath;
								editmoment.mark="3";
								editmoment.momentmark=times+"";
							}else{
								editmoment.audio=tempmoment.audio;
								editmoment.mark=tempmoment.mark;
								editmoment.momentmark="0";
							}
							if(pictureUrl!=null){
								String picpath=pictureUrl.toString();
								if(picpath.toString().indexOf("file:")>-1){
									picpath=picpath.toString().substring(7,picpath.toString().length());
								}else{
									picpath=picpath.toString();
								}
								FileUtils.transferphoto(EditMomentView.this,picpath);
								editmoment.pic=picpath;
								editmoment.mark="0";
							}else{
								if(delimg==1){
									editmoment.pic=null;	
									if(editmoment.mark==null){
										editmoment.mark=tempmoment.mark;
									}
								}else{
									editmoment.pic=tempmoment.pic;
									if(editmoment.mark==null){
										editmoment.mark=tempmoment.mark;
									}
								}
							}	
							editmoment.linkedplace=curplacetext.getText().toString();
							db.updateMomentData(tempmoment.id,editmoment);
							Toast.makeText(EditMomentView.this, R.string.editsuccess,Toast.LENGTH_SHORT).show();					
							Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("trip",trip);
							intent.putExtras(bundle); 
							//传递对象
							startActivity(intent);
							finish();	
					}else{
						// Here voicePath equals Configs.voicePath. With a new picture mark ends as
						// "0"; without one it takes tempmoment.mark even if text was typed. Audio
						// and its length from times are written in both cases.
						if(keyword.getText().toString()!=null&&!keyword.getText().toString().equals("")){
							editmoment.describe=keyword.getText().toString();
							editmoment.mark="4";
						}else{
							editmoment.describe=tempmoment.describe;
							editmoment.mark=tempmoment.mark;
						}
						if(pictureUrl!=null){
							String picpath=pictureUrl.toString();
							if(picpath.toString().indexOf("file:")>-1){
								picpath=picpath.toString().substring(7,picpath.toString().length());
							}else{
								picpath=picpath.toString();
							}
							FileUtils.transferphoto(EditMomentView.this,picpath);
							editmoment.pic=picpath;
							editmoment.mark="0";
						}else{
							if(delimg==1){
								editmoment.pic=null;	
								editmoment.mark=tempmoment.mark;
							}else{
								editmoment.pic=tempmoment.pic;
								editmoment.mark=tempmoment.mark;
							}
						}
						editmoment.audio=voicePath;
						editmoment.momentmark=times+"";
						editmoment.linkedplace=curplacetext.getText().toString();
						db.updateMomentData(tempmoment.id,editmoment);
						Toast.makeText(EditMomentView.this, R.string.editsuccess,Toast.LENGTH_SHORT).show();					
						Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("trip",trip);
						intent.putExtras(bundle); 
						//传递对象
						startActivity(intent);
						finish();	
					}
				}else{
						// No audio: editmoment.audio is not assigned and momentmark is "0". mark
						// follows the same picture rule as the branch above.
						if(keyword.getText().toString()!=null&&!keyword.getText().toString().equals("")){
							editmoment.describe=keyword.getText().toString();
							editmoment.mark="4";
						}else{
							editmoment.describe=tempmoment.describe;
							editmoment.mark=tempmoment.mark;
						}
						if(pictureUrl!=null){
							String picpath=pictureUrl.toString();
							if(picpath.toString().indexOf("file:")>-1){
								picpath=picpath.toString().substring(7,picpath.toString().length());
							}else{
								picpath=picpath.toString();
							}
							FileUtils.transferphoto(EditMomentView.this,picpath);
							editmoment.pic=picpath;
							editmoment.mark="0";
						}else{
							if(delimg==1){
								editmoment.pic=null;	
								editmoment.mark=tempmoment.mark;
							}else{
								editmoment.pic=tempmoment.pic;
								editmoment.mark=tempmoment.mark;
							}
						}
						editmoment.momentmark="0";
						editmoment.linkedplace=curplacetext.getText().toString();
						db.updateMomentData(tempmoment.id,editmoment);
						Toast.makeText(EditMomentView.this, R.string.editsuccess,Toast.LENGTH_SHORT).show();					
						Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("trip",trip);
						intent.putExtras(bundle); 
						//传递对象
						startActivity(intent);
						finish();		
					}
				}
			
		}	
	};
	private OnClickListener gobackListener=new OnClickListener(){
		public void onClick(View v) {
			// Cancels any pending POI request and closes the face grid. While the recording panel
			// is visible, leaving is refused with a toast.
			if(request!=null){
				request.cancel();
			}
			//如果表情显示
			if(facelayout.getVisibility()==View.VISIBLE){
				facelayout.setVisibility(View.GONE);
			}
			if(recordlayout.getVisibility()==View.VISIBLE){
				Toast.makeText(EditMomentView.this, R.string.recording, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trip",trip);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				}
		}	
	};
	private OnClickListener placeListener=new OnClickListener(){
		public void onClick(View v) {
			// coordinate is "x,y". For example, "0,0" shows the placefail toast, while
			// "116.3,39.9" starts a POI request whose answer arrives in onFinish. Only both values
			// at or below zero count as no position.
			String[] xy=tempmoment.coordinate.split(",");
			double x=Double.parseDouble(xy[0]+"");
			double y=Double.parseDouble(xy[1]+"");
			if(x<=0&&y<=0){
				Toast.makeText(EditMomentView.this,R.string.placefail, Toast.LENGTH_SHORT).show();
			}else{
				request=HttpFactory.request(Type.POI,HttpFactory.getParamMapForPOI(1,x+"",y+""),EditMomentView.this);
				IDialog.showDialog(EditMomentView.this,getResources().getString(R.string.placeinfo));
			}	
		}	
	};
	//录音
	public void record() {
		// Passes FileUtils.aduiofileStorageDir to RecordService before starting it.
		Intent mIntent = new Intent(this.getApplicationContext(), RecordService.class);
		RecordService.setRecordStorageDir(FileUtils.aduiofileStorageDir);
        startService(mIntent);
	}
	
	public void stop() {
	    // stop() and stopthread() both send the same message, 1, to RecordService.
	    RecordService.sendMessage(1);
	}
	
	public void stopthread(){
	    RecordService.sendMessage(1);
	}
	private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
		@Override  
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("com.sysazo.ituji.RECORD_SUCCESS")){
				voicePath = intent.getStringExtra("record_key"); 
				if(voicePath!=null){
					if(Configs.voicePath==null){
						noredio.setVisibility(View.GONE);
						readio.setVisibility(View.VISIBLE);
						audiotext.setVisibility(View.VISIBLE);
						audiotext.setText("　"+Configs.recordtime+"s''");
						times=Configs.recordtime;
						audiobutton.setText(getResources().getString(R.string.replayrecode));
						delado.setVisibility(View.VISIBLE);
						delado.setOnClickListener(delListener);
						Drawable drawable=getResources().getDrawable(R.drawable.play);
						audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						audiotext.setOnClickListener(playListener);
					}else if(!Configs.voicePath.equals(voicePath)){
						noredio.setVisibility(View.GONE);
						readio.setVisibility(View.VISIBLE);
						audiotext.setVisibility(View.VISIBLE);
						audiotext.setText("　"+Configs.recordtime+"s''");
						times=Configs.recordtime;
						audiobutton.setText(getResources().getString(R.string.replayrecode));
						delado.setVisibility(View.VISIBLE);
						delado.setOnClickListener(delListener);
						Drawable drawable=getResources().getDrawable(R.drawable.play);
						audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						audiotext.setOnClickListener(playListener);
					}
				}	
			}else if(intent.getAction().equals("com.sysazo.ituji.RECORD_ERROR")){
				IDialog.recorderr(EditMomentView.this);
			}
		} 
	};
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Unregisters the receiver registered in onResume. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(recordReceiver);
	}
	protected void onStop() {
		super.onStop();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	    filter = new IntentFilter();   
	    filter.addAction("com.sysazo.ituji.RECORD_SUCCESS"); 
	    filter.addAction("com.sysazo.ituji.RECORD_ERROR");
	    // Registering here rather than in onCreate means broadcasts are handled only while the
	    // screen is resumed.
	    registerReceiver(recordReceiver, filter); 
	    // When Configs.locstr is set, it replaces the place label on every resume.
	    if(Configs.locstr!=null){
	    	curplacetext.setText(Configs.locstr);
	    }
	}	
	/*****
	 * 播放录音
	 * @param voicePath
	 */
	private void playrecord(String voicePath,final TextView audioimg){
		// Any previous player is released first so that only one exists. prepare() runs
		// synchronously, and both listeners are attached after start().
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(voicePath); //录音的路径
			mediaPlayer.prepare(); 
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Drawable drawable=getResources().getDrawable(R.drawable.play);
					audioimg.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					play=0;
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Releasing and nulling the player here lets onDestroy and the next playrecord
					// skip it. Returning false makes MediaPlayer also call the completion
					// listener.
					Drawable drawable=getResources().getDrawable(R.drawable.play);
					audioimg.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					play=0;
					mediaPlayer.release();
					mediaPlayer=null;
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	@Override
	protected void onDestroy() {
		// Frees the player if playback was ever started, before the Activity is torn down.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}	
	//捕获back按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed with true and behaves like the goback button; other keys get the
		// default handling.
		boolean ret=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(request!=null){
				request.cancel();
			}
			//如果表情显示
			if(facelayout.getVisibility()==View.VISIBLE){
				facelayout.setVisibility(View.GONE);
			}
			if(recordlayout.getVisibility()==View.VISIBLE){
				Toast.makeText(EditMomentView.this, "当前正在录音!", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(EditMomentView.this,LocMomentView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("trip",trip);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				}
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		// threadName must be a Type constant name, since Type.valueOf throws
		// IllegalArgumentException otherwise. Both outcomes dismiss the progress dialog opened by
		// placeListener, and a POI response is parsed by Gson into POIInfo and handed to
		// CurPlaceView.
		if(success){
			IDialog.cancelDialog();
			Type type=Type.valueOf(threadName);
			Gson gson=new Gson();
			switch(type){
				case POI:
					POIInfo poiinfo=gson.fromJson(respond, POIInfo.class);
					Intent intent = new Intent(EditMomentView.this,CurPlaceView.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("poiinfo",poiinfo);
					intent.putExtras(bundle); 
					startActivity(intent);					
					break;	
			}
		}else{
			IDialog.cancelDialog();
			Toast.makeText(EditMomentView.this,R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}	
	/**
	 * Returns 1 when a file exists at path and 0 otherwise.
	 */
	public int checkFile(String path){
		File imageFile = new File(path);
        if (!imageFile.exists()) {
        	return 0;
        }
        return 1;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted. A cancelled camera leaves no file, so checkFile returns 0
		// and pictureUrl is cleared.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if(pictureUrl!=null){
					String path;
					if(pictureUrl.toString().indexOf("file:")>-1){
						path=pictureUrl.toString().substring(7,pictureUrl.toString().length());
					}else{
						path=pictureUrl.toString();
					}
					if(checkFile(path)==1){
		                // Decoding at inSampleSize 8, one eighth of each side, only checks that
		                // the file is a readable image. The decoded bitmap is discarded, and the
		                // displayed one comes from BitmapManager.
		                BitmapFactory.Options opts=new BitmapFactory.Options();
		                opts.inSampleSize=8;
		                try {
							if(BitmapFactory.decodeStream(
									EditMomentView.this.getContentResolver().openInputStream(
											Uri.parse(pictureUrl.toString())), null, opts)!=null){
									FileUtils.transferphoto(EditMomentView.this,path);
									if(!BitmapManager.getInstance().isAvailable(path)){
										BitmapManager.getInstance().putBitmap(path,2);
									}
									Bitmap bitmaps=BitmapManager.getInstance().getBitmap(path);
									if(bitmaps!=null){
										pic.setImageBitmap(bitmaps);
										rephoto.setVisibility(View.GONE);
										delimgs.setVisibility(View.VISIBLE);
									}			
							}else{
								// An undecodable image clears pictureUrl and resets
								// Configs.camerafrom to 0.
								pictureUrl=null;
								Configs.camerafrom=0;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}	
					}else{
						pictureUrl=null;
					}
					}break;
			 case 0:
				if(data!=null){
					// The returned content Uri is resolved through MediaStore's DATA column to a
					// file path. When no path or no file is found, pictureUrl is cleared.
					pictureUrl=data.getData();			 
				if(pictureUrl!=null){
					String path=null;
					String[] imgs = {MediaStore.Images.Media.DATA};
					Cursor cursor = managedQuery(pictureUrl, imgs, null, null, null);
					if(cursor!=null&&cursor.moveToFirst()){
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if(columnIndex>-1){
							path = cursor.getString(columnIndex);
						}
					}
					if(path!=null&&checkFile(path)==1){
						BitmapFactory.Options opts=new BitmapFactory.Options();
						opts.inSampleSize=8;
			            
		                try {
							if(BitmapFactory.decodeStream(
									EditMomentView.this.getContentResolver().openInputStream(
											Uri.parse(pictureUrl.toString())), null, opts)!=null){
									FileUtils.transferphoto(EditMomentView.this,path);
									if(!BitmapManager.getInstance().isAvailable(path)){
										BitmapManager.getInstance().putBitmap(path,2);
									}
									Bitmap bitmaps=BitmapManager.getInstance().getBitmap(path);
									if(bitmaps!=null){
									// pictureUrl becomes the plain path, so saveListener finds no
									// file: prefix and stores it unchanged.
									pictureUrl=Uri.parse(path);
									pic.setImageBitmap(bitmaps);
									rephoto.setVisibility(View.GONE);
									delimgs.setVisibility(View.VISIBLE);
									}			
							}else{
								pictureUrl=null;
								Configs.camerafrom=0;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}	
					}else{
						pictureUrl=null;
					}
					}
				}
				break;
		}
}
}
