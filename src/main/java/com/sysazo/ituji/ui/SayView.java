/*
 * Screen for composing a post from typed text with face icons, one camera photo, one voice clip
 * and a place, which hands everything back to the caller as extras under result code 2012 and then
 * finishes. Starting extras seed the photo, clip, duration, type and coordinates. The camera path
 * is stored in the "data" preferences before capture and read back in onActivityResult. Holding
 * the record button starts RecordService, and the finished clip path returns through the
 * RECORD_SUCCESS broadcast. Tapping the place button sends a POI request whose reply reaches
 * onFinish and opens CurPlaceView.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.sysazo.ituji.domain.POIInfo;
import com.sysazo.ituji.multimedia.RecordService;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.HttpRequest;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.BitmapManager;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FaceUtil;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.RecordTimerTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 文件说明：发表图记
 *
 */
public class SayView extends Activity implements HttpCallback {

	private Button curplacetext;
	/** 描述 */
	private EditText keyword;
	private ImageView pic;
	private ImageView notext;
	private Button audiobutton, save, sayover;
	private Button goback;
	/**
	 * Pending POI request from the place button; cancelled by the back button and the back key so
	 * a late reply does not open CurPlaceView.
	 */
	private HttpRequest request = null;
	private final static int CAMERA_REQUEST_CODE = 3023;
	private FaceUtil faceutil;
	private MediaPlayer mediaPlayer;
	private LinearLayout readio;
	private GridView imageList;
	/**
	 * Path of the current voice clip; null means no clip, and saving then sends an empty
	 * "audiopath".
	 */
	private String voicePath = null;
	private RelativeLayout recordlayout;
	private RelativeLayout facelayout;
	private IntentFilter filter = null;
	/** 是否播放音频 */
	private int play = 0;
	/**
	 * Photo location, either a plain path or a "file:" URL; null means no photo is attached.
	 */
	String picurls = null;
	private ImageView delimg, delado, delcontent, rephoto, noredio, tip1;
	private TextView audiotext;
	private int times = 0;
	/** 标示音频从哪里来的 */
	private int from = 0;
	/**
	 * Taken from the starting extras, reset to 0 once a new photo is captured, and returned as
	 * "type" only when from is 1.
	 */
	private int type = 0;
	private String loc = null;
	private String lat = null;

	/**
	 * Rows for the face grid, one per entry of FaceUtil.str; rebuilt every time the panel is
	 * opened.
	 */
	private List<Map<String, Object>> data;

	/**
	 * Message code the record timer sends to handlerrecord.
	 */
	private static final int OVER = 33;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.say);
		faceutil = new FaceUtil(this);
		curplacetext = (Button) findViewById(R.id.curplace);
		save = (Button) findViewById(R.id.save);

		goback = (Button) findViewById(R.id.goback);
		recordlayout = (RelativeLayout) findViewById(R.id.startrecord);
		sayover = (Button) findViewById(R.id.sayover);
		audiobutton = (Button) findViewById(R.id.menu2);
		pic = (ImageView) findViewById(R.id.aleradypic);

		audiotext = (TextView) findViewById(R.id.aleradyadu);
		delimg = (ImageView) findViewById(R.id.delimg);
		delado = (ImageView) findViewById(R.id.delado);
		delcontent = (ImageView) findViewById(R.id.delcontent);
		rephoto = (ImageView) findViewById(R.id.rephoto);
		noredio = (ImageView) findViewById(R.id.noreadio);
		notext = (ImageView) findViewById(R.id.notext);
		tip1 = (ImageView) findViewById(R.id.tip1);
		facelayout = (RelativeLayout) findViewById(R.id.facelayout);
		imageList = (GridView) findViewById(R.id.imglist);
		readio = (LinearLayout) findViewById(R.id.readio);
		Bundle extras = getIntent().getExtras();

		// Without extras the screen keeps the layout's default photo and audio views.
		if (extras != null) {
			picurls = extras.getString("pictureUrls");
			voicePath = extras.getString("audio");
			times = extras.getInt("times");
			type = extras.getInt("type");
			loc = extras.getString("loc");
			lat = extras.getString("lat");
			if (picurls != null) {
				try {
					String path;
					if (picurls.toString().indexOf("file:") > -1) {
						path = picurls.substring(7, picurls.length());

					} else {
						path = picurls.toString();
					}
					

					// The bitmap is first put into BitmapManager and then read back; a null result
					// leaves the preview unchanged.
					BitmapManager.getInstance().putBitmap(path, 2);
					Bitmap bitmaps = BitmapManager.getInstance().getBitmap(path);
					if (bitmaps != null) {
						pic.setImageBitmap(bitmaps);
					}
				} catch (Exception e) {

				}
			} else {
				// No photo came in, so the retake button is shown and opens the camera.
				rephoto.setVisibility(View.VISIBLE);
				delimg.setVisibility(View.GONE);
				pic.setImageBitmap(null);
				rephoto.setOnClickListener(creamListener);
			}

			if (voicePath != null) {
				// Marks the clip as having arrived with the extras; saveListener uses this to
				// choose its branch.
				from = 1;
				readio.setVisibility(View.VISIBLE);
				noredio.setVisibility(View.GONE);
				audiotext.setVisibility(View.VISIBLE);
				audiotext.setText("　" + times + " s''");
				delado.setVisibility(View.VISIBLE);
				audiotext.setOnClickListener(playListener);
				audiobutton.setText(getResources().getString(
						R.string.replayrecode));
			} else {
				readio.setVisibility(View.GONE);
				audiobutton.setText(getResources().getString(R.string.laly));
			}
		}
		filter = new IntentFilter();
		// Sends the same message as stop(), so a recording still running from earlier is ended
		// before this screen listens for results.
		if (RecordService.isRecording) {
			RecordService.sendMessage(1);
		}
		filter.addAction("com.sysazo.ituji.RECORD_SUCCESS");
		filter.addAction("com.sysazo.ituji.RECORD_ERROR");
		registerReceiver(recordReceiver, filter);
		// onResume runs right after this and sets the place text again, using R.string.unknow when
		// no place is known.
		if (Configs.locstr == null) {
			curplacetext.setText(getString(R.string.noplace));
		} else {
			curplacetext.setText(Configs.locstr);
		}
		keyword = (EditText) findViewById(R.id.keyword);

		curplacetext.setOnClickListener(placeListener);
		save.setOnClickListener(saveListener);
		goback.setOnClickListener(gobackListener);
		audiobutton.setOnTouchListener(audioListener);
		delado.setOnClickListener(delListener);
		delimg.setOnClickListener(delImgListener);
		keyword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, tip1 turns into the face-panel toggle and any open face panel
				// is closed.
				if (hasFocus) {

					if (keyword.getText() != null) {
						tip1.setBackgroundResource(R.drawable.stext);
						notext.setVisibility(View.GONE);
						tip1.setOnClickListener(faceListener);
					} else {
						delcontent.setVisibility(View.GONE);
						notext.setVisibility(View.VISIBLE);
						tip1.setBackgroundResource(R.drawable.text);
						tip1.setOnClickListener(null);
					}
					if (facelayout.getVisibility() == View.VISIBLE) {
						facelayout.setVisibility(View.GONE);
					}
				} else {
					// On losing focus the soft keyboard is hidden and, if there is text, a clear
					// button is offered that empties the field.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
					if (facelayout.getVisibility() == View.VISIBLE) {
						facelayout.setVisibility(View.GONE);
					}
					if (!keyword.getText().toString().equals("")) {
						delcontent.setVisibility(View.VISIBLE);
						delcontent.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								keyword.setText("");
								delcontent.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		});
	}

	private OnClickListener delImgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Drops the photo and restores the retake button, so saving afterwards sends an empty
			// "picpath".
			rephoto.setVisibility(View.VISIBLE);
			delimg.setVisibility(View.GONE);
			pic.setImageBitmap(null);
			picurls = null;
			rephoto.setOnClickListener(creamListener);
		}
	};
	private OnClickListener faceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the face panel; each opening rebuilds the grid data and listener through
			// initfaceWindow.
			if (facelayout.getVisibility() == View.VISIBLE) {
				facelayout.setVisibility(View.GONE);
			} else {
				facelayout.setVisibility(View.VISIBLE);
				initfaceWindow();
			}

		}
	};

	private void initfaceWindow() {
		// data must be filled before the adapter is attached, because getCount reads data.size().
		setData();
		imageList.setAdapter(adapter);
		imageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hands the tapped grid position and the text field to FaceUtil.dealFace, then
				// closes the panel.
				faceutil.dealFace(keyword, position);
				facelayout.setVisibility(View.GONE);
			}
		});
	}

	private void setData() {
		data = new ArrayList<Map<String, Object>>();
		// Builds 92 rows, so FaceUtil.str, and FaceUtil.face used in getView, need at least 92
		// entries each.
		for (int i = 0; i < 92; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", FaceUtil.str[i]);
			data.add(map);
		}
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates faceitem only when there is no recycled view to reuse; either way the icon
			// is set from the position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.faceitem,
						null);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.markimg);
			image.setImageResource(FaceUtil.face[position]);
			return convertView;
		}
	};

	private OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Toggles playback of the clip, swapping the label icon between stop and play. Setting
			// from to 0 makes saveListener use its from == 0 branch afterwards.
			if (voicePath != null) {
				from = 0;
				if (play == 0) {
					Drawable drawable_play = getResources().getDrawable(
							R.drawable.stop);
					audiotext.setCompoundDrawablesWithIntrinsicBounds(
							drawable_play, null, null, null);
					play = 1;

					playrecord(voicePath, audiotext);
				} else {
					Drawable drawable_play = getResources().getDrawable(
							R.drawable.play);
					audiotext.setCompoundDrawablesWithIntrinsicBounds(
							drawable_play, null, null, null);
					play = 0;
					stoprecord();
				}
			}
		}
	};

	private OnClickListener delListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Stops any playback before the clip is dropped. from is left as it was, so saving
			// afterwards still follows the same branch, now with an empty audio path.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				play = 0;
			}
			readio.setVisibility(View.GONE);
			noredio.setVisibility(View.VISIBLE);
			audiotext.setVisibility(View.GONE);
			delado.setVisibility(View.GONE);

			voicePath = null;
		}
	};

	private OnClickListener creamListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			facelayout.setVisibility(View.GONE);
			// Configs.camerafrom stays 1 until onActivityResult resets it to 0.
			Configs.camerafrom = 1;
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			// Target file name is the current time in milliseconds under DCIM/Camera on external
			// storage.
			picurls = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"
					+ System.currentTimeMillis() + ".jpg";
			File tmpFile = new File(picurls);
			Uri uri = Uri.fromFile(tmpFile);
			// onActivityResult reads the path back from these preferences rather than from the
			// field, so the path is still there if the activity is recreated while the camera is
			// open.
			SharedPreferences.Editor mesdatas = SayView.this
					.getSharedPreferences("data", MODE_PRIVATE).edit();
			mesdatas.putString("imagepath", picurls);
			mesdatas.commit();
			cameraIntent.putExtra("orientation", 0);
			// "output" is the camera intent's target-file extra, so the camera writes its image to
			// the file chosen here.
			cameraIntent.putExtra("output", uri);
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);

		}
	};

	private OnClickListener overvoiceListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Same steps as releasing the record button: set Configs.up to 1, hide the recording
			// views and stop the service.
			Configs.up = 1;
			voicePath = null;
			sayover.setVisibility(View.GONE);
			recordlayout.setVisibility(View.GONE);
			stop();
		}
	};
	final Handler handlerrecord = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The record timer posts OVER; the recording is stopped, its views are hidden and the
			// R.string.recordtime message is shown.
			case OVER:

				stop();
				sayover.setVisibility(View.GONE);
				recordlayout.setVisibility(View.GONE);
				IDialog.shownotbenull(SayView.this, getResources()
						.getString(R.string.recordtime));
				break;
			default:
				break;
			}
		}
	};

	private OnTouchListener audioListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// ACTION_MASK removes the pointer index, so only the action itself is compared.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Press starts recording: the panel is shown, Configs.up is set to 0, a
				// RecordTimerTask starts with handlerrecord, and then RecordService is started.
				MobclickAgent.onEvent(SayView.this, "VoiceRecord");
				voicePath = null;
				recordlayout.setVisibility(View.VISIBLE);
				recordlayout.setClickable(true);
				facelayout.setVisibility(View.GONE);
				Configs.up = 0;
				ContentResolver resolver = getContentResolver();
				RecordTimerTask records = new RecordTimerTask(resolver,
						SayView.this, handlerrecord);
				records.start();
				record();
				sayover.setVisibility(View.VISIBLE);
				break;
			}

			case MotionEvent.ACTION_UP: {

				// Release stops the service; voicePath stays null until the RECORD_SUCCESS
				// broadcast delivers the new file path.
				Configs.up = 1;
				voicePath = null;
				sayover.setVisibility(View.GONE);
				recordlayout.setVisibility(View.GONE);
				stop();
				break;
			}
			}
			// Returning true consumes the press, which is what lets this listener receive the
			// matching ACTION_UP.
			return true;

		}
	};

	private OnClickListener saveListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			StringBuilder content = null;
			Intent intent;
			if (keyword.getText().toString() != null
					&& !keyword.getText().toString().equals("")) {
				// pinlun_content is cleared before hasFace so that getPinlun_content returns only
				// the text just processed.
				FaceUtil.pinlun_content = null;
				FaceUtil.hasFace(keyword.getText().toString());
				content = FaceUtil.getPinlun_content();
			}

			// Nothing to send: no text, no photo and no clip only shows a toast and keeps the
			// screen open.
			if (content == null && picurls == null && voicePath == null) {
				Toast.makeText(SayView.this, R.string.saysomething,
						Toast.LENGTH_SHORT).show();
			} else if (from == 0) {
				if (voicePath != null) {

						intent = new Intent();
						if (keyword.getText().toString() != null
								&& !keyword.getText().toString().equals("")) {
							FaceUtil.pinlun_content = null;
							FaceUtil.hasFace(keyword.getText().toString());
							content = FaceUtil.getPinlun_content();
						}
						if (content != null) {
							intent.putExtra("content", content.toString());
						} else {
							intent.putExtra("content", "");
						}
						if (picurls != null) {
							intent.putExtra("picpath", picurls);
						} else {
							intent.putExtra("picpath", "");
						}
						intent.putExtra("audiopath", voicePath);
						intent.putExtra("loc", loc);
						intent.putExtra("lat", lat);

						setResult(2012, intent);
						SayView.this.finish();
					
				} else {
					intent = new Intent();
					if (keyword.getText().toString() != null
							&& !keyword.getText().toString().equals("")) {
						FaceUtil.pinlun_content = null;
						FaceUtil.hasFace(keyword.getText().toString());
						content = FaceUtil.getPinlun_content();
					}
					if (content != null) {
						intent.putExtra("content", content.toString());
					} else {
						intent.putExtra("content", "");
					}
					if (picurls != null) {
						intent.putExtra("picpath", picurls);
					} else {
						intent.putExtra("picpath", "");
					}
					intent.putExtra("audiopath", "");
					intent.putExtra("loc", loc);
					intent.putExtra("lat", lat);
					setResult(2012, intent);
					SayView.this.finish();
				}
			} else if (from == 1) {
				if (voicePath != null) {
					// Records the clip in Configs.voicePath when none is stored there yet; the
					// extras match those of the branch below.
					if (Configs.voicePath == null) {
						Configs.voicePath = voicePath;
						intent = new Intent();
						if (keyword.getText().toString() != null
								&& !keyword.getText().toString().equals("")) {
							FaceUtil.pinlun_content = null;
							FaceUtil.hasFace(keyword.getText().toString());
							content = FaceUtil.getPinlun_content();
						}
						if (content != null) {
							intent.putExtra("content", content.toString());
						} else {
							intent.putExtra("content", "");
						}
						if (picurls != null) {
							intent.putExtra("picpath", picurls);
						} else {
							intent.putExtra("picpath", "");
						}
						intent.putExtra("type", type);
						intent.putExtra("audiopath", voicePath);
						intent.putExtra("loc", loc);
						intent.putExtra("lat", lat);
						setResult(2012, intent);
						SayView.this.finish();
					} else {
						intent = new Intent();
						if (keyword.getText().toString() != null
								&& !keyword.getText().toString().equals("")) {
							FaceUtil.pinlun_content = null;
							FaceUtil.hasFace(keyword.getText().toString());
							content = FaceUtil.getPinlun_content();
						}
						if (content != null) {
							intent.putExtra("content", content.toString());
						} else {
							intent.putExtra("content", "");
						}
						if (picurls != null) {
							intent.putExtra("picpath", picurls);
						} else {
							intent.putExtra("picpath", "");
						}
						intent.putExtra("type", type);
						intent.putExtra("audiopath", voicePath);
						intent.putExtra("loc", loc);
						intent.putExtra("lat", lat);
						setResult(2012, intent);
						SayView.this.finish();
					}
				} else {
					intent = new Intent();
					if (keyword.getText().toString() != null
							&& !keyword.getText().toString().equals("")) {
						FaceUtil.pinlun_content = null;
						FaceUtil.hasFace(keyword.getText().toString());
						content = FaceUtil.getPinlun_content();
					}
					if (content != null) {
						intent.putExtra("content", content.toString());
					} else {
						intent.putExtra("content", "");
					}
					if (picurls != null) {
						intent.putExtra("picpath", picurls);
					} else {
						intent.putExtra("picpath", "");
					}
					intent.putExtra("type", type);
					intent.putExtra("audiopath", "");
					intent.putExtra("loc", loc);
					intent.putExtra("lat", lat);
					setResult(2012, intent);
					SayView.this.finish();
				}
			}
		}

	};

	private OnClickListener gobackListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (request != null) {
				request.cancel();
			}

			if (facelayout.getVisibility() == View.VISIBLE) {
				facelayout.setVisibility(View.GONE);
			}

			String content = null;
			// Text equal to "null" counts as empty here. With nothing entered the screen closes at
			// once; otherwise a confirm dialog asks first.
			if (keyword.getText().toString() != null
					&& !keyword.getText().toString().equals("")
					&& !keyword.getText().toString().equals("null")) {
				content = keyword.getText().toString();
			}
			if (content == null && picurls == null && voicePath == null) {
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SayView.this);
				builder.setTitle(R.string.tishi);
				builder.setMessage(R.string.qxcz);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}

		}

	};
	private OnClickListener placeListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// A request is sent unless both Configs.loc and Configs.lat are null; the progress
			// dialog opened here is closed in onFinish.
			if (Configs.loc == null && Configs.lat == null) {
				Toast.makeText(
						SayView.this,
						R.string.placefail,
						Toast.LENGTH_SHORT).show();
			} else {
				request = HttpFactory.request(Type.POI, HttpFactory
						.getParamMapForPOI(1, Configs.loc, Configs.lat),
						SayView.this);
				IDialog.showDialog(SayView.this, getResources().getString(
						R.string.placeinfo));
			}
		}
	};	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked; whether the camera produced a photo is decided by the file
		// existing at the saved path.
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			picurls = SayView.this.getSharedPreferences("data", MODE_PRIVATE)
					.getString("imagepath", null);
			if (picurls != null) {
				String path;
				if (picurls.toString().indexOf("file:") > -1) {
					path = picurls.toString().substring(7,
							picurls.toString().length());
				} else {
					path = picurls.toString();
				}

				// When the file exists it is first passed to FileUtils.transferphoto and then
				// loaded; the delete button is shown even if no bitmap comes back.
				if (checkFile(path) == 1) {
					FileUtils.transferphoto(this, path);

					BitmapManager.getInstance().putBitmap(path, 2);

					Bitmap bitmaps = BitmapManager.getInstance().getBitmap(path);

					if (bitmaps != null) {
						pic.setImageBitmap(bitmaps);
						rephoto.setVisibility(View.GONE);
						delimg.setVisibility(View.VISIBLE);
					} else {
						rephoto.setVisibility(View.GONE);
						delimg.setVisibility(View.VISIBLE);
					}
					Configs.camerafrom = 0;
					type = 0;
				} else {
					// No file was written, so the photo is dropped and the pfail alert is shown.
					Configs.camerafrom = 0;
					picurls = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SayView.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(R.string.pfail);
					builder.setNegativeButton(R.string.confirm, null);
					builder.show();
					break;
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 检查文件是否存在，存在返回1，否则返回0。
	 */
	public int checkFile(String path) {
		int exist = 0;
		File imageFile = new File(path);
		if (!imageFile.exists()) {
			exist = 0;
		} else {
			exist = 1;
		}
		return exist;
	}

	/**
	 * Does nothing if no player was ever created; otherwise it stops playback and restores the
	 * play icon and state.
	 */
	private void stoprecord() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			Drawable drawable_play = getResources().getDrawable(
					R.drawable.play);
			audiotext.setCompoundDrawablesWithIntrinsicBounds(drawable_play,
					null, null, null);
			play = 0;
		}
	}

	/**
	 * 媒体播放
	 * @param voicePath
	 */
	private void playrecord(String voicePath, final TextView audioimg) {
		// Releases any earlier player, so only one MediaPlayer is held at a time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(voicePath);
			// prepare() is synchronous, so the file is fully opened before start().
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer mp) {
							Drawable drawable_play = getResources()
									.getDrawable(R.drawable.play);
							audioimg.setCompoundDrawablesWithIntrinsicBounds(
									drawable_play, null, null, null);
							play = 0;
						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						// Releases the player and clears the field; returning false also triggers
						// the completion listener.
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Drawable drawable_play = getResources()
									.getDrawable(R.drawable.play);
							audioimg.setCompoundDrawablesWithIntrinsicBounds(
									drawable_play, null, null, null);
							play = 0;
							mediaPlayer.release();
							mediaPlayer = null;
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The receiver is unregistered while paused, so record broadcasts that arrive then are not
		// delivered here.
		unregisterReceiver(recordReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers the record receiver again and ends any recording still running, matching the
		// steps in onCreate.
		filter = new IntentFilter();
		if (RecordService.isRecording) {
			RecordService.sendMessage(1);
		}
		filter.addAction("com.sysazo.ituji.RECORD_SUCCESS");
		filter.addAction("com.sysazo.ituji.RECORD_ERROR");
		registerReceiver(recordReceiver, filter);

		if (Configs.locstr == null) {
			curplacetext.setText(getResources().getString(R.string.unknow));
		} else {
			curplacetext.setText(Configs.locstr);
		}

	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean over = false;
		// The back key never closes the screen: it only cancels a pending POI request and hides
		// the face panel, and returns true. Leaving goes through the back button instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (request != null) {
				request.cancel();
			}

			if (facelayout.getVisibility() == View.VISIBLE) {
				facelayout.setVisibility(View.GONE);
			}

			over = true;

		} else {
			over = super.onKeyDown(keyCode, event);
		}
		return over;
	}

	public void record() {// 录音处理程序
		Intent mIntent = new Intent(getApplicationContext(), RecordService.class);
		// The storage folder is set before the service starts so the new recording is written to
		// FileUtils.aduiofileStorageDir.
		RecordService.setRecordStorageDir(FileUtils.aduiofileStorageDir);
		startService(mIntent);
	}

	public void stop() {
		// Message 1 to RecordService is what every stop path here sends to end recording.
		RecordService.sendMessage(1);
	}

	

	public void stopthread() {
		RecordService.sendMessage(1);
	}

	/**
	 * 录音完成后的回调处理,开启重播的处理
	 */
	private BroadcastReceiver recordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new clip path comes in the "record_key" extra. The UI is only redrawn when the
			// path differs from Configs.voicePath, so a repeated broadcast for the same file
			// changes nothing. The duration shown comes from Configs.recordtime.
			if (intent.getAction().equals("com.sysazo.ituji.RECORD_SUCCESS")) {
				voicePath = intent.getStringExtra("record_key");
				if (voicePath != null) {

					if (Configs.voicePath == null) {
						Configs.voicePath = voicePath;
						readio.setVisibility(View.VISIBLE);
						noredio.setVisibility(View.GONE);
						audiotext.setVisibility(View.VISIBLE);
						audiotext.setText("　" + Configs.recordtime + " s''");
						times = Configs.recordtime;
						audiobutton.setText(getResources().getString(
								R.string.replayrecode));
						delado.setVisibility(View.VISIBLE);
						delado.setOnClickListener(delListener);
						Drawable drawable_play = getResources().getDrawable(
								R.drawable.play);
						audiotext.setCompoundDrawablesWithIntrinsicBounds(
								drawable_play, null, null, null);
						audiotext.setOnClickListener(playListener);
					} else {
						if (!Configs.voicePath.equals(voicePath)) {
							Configs.voicePath = voicePath;
							readio.setVisibility(View.VISIBLE);
							noredio.setVisibility(View.GONE);
							audiotext.setVisibility(View.VISIBLE);
							audiotext.setText("　" + Configs.recordtime + " s''");
							times = Configs.recordtime;

							audiobutton.setText(getResources().getString(
									R.string.replayrecode));
							delado.setVisibility(View.VISIBLE);
							delado.setOnClickListener(delListener);
							Drawable drawable_play = getResources()
									.getDrawable(R.drawable.play);
							audiotext.setCompoundDrawablesWithIntrinsicBounds(
									drawable_play, null, null, null);
							audiotext.setOnClickListener(playListener);
						}
					}
				}

			} else if (intent.getAction().equals("com.sysazo.ituji.RECORD_ERROR")) {
				// A failed recording only shows IDialog.recorderr; voicePath keeps its current
				// value.
				IDialog.recorderr(SayView.this);

			}
		}
	};

	/**
	 * POI获取封装回调方法
	 */
	@Override
	public void onFinish(boolean result, String msg, String mark) {
		// The progress dialog is closed on both success and failure. On success mark names a Type
		// constant, and for POI the JSON in msg is parsed into POIInfo and passed to CurPlaceView
		// as the serializable "poiinfo".
		if (result) {
			IDialog.cancelDialog();
			Type type = Type.valueOf(mark);
			Gson gson = new Gson();
			switch (type) {
			case POI:
				POIInfo poiinfo = gson.fromJson(msg, POIInfo.class);

				Intent intent = new Intent(SayView.this, CurPlaceView.class);
				Bundle bundles = new Bundle();
				bundles.putSerializable("poiinfo", poiinfo);
				intent.putExtras(bundles);
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			IDialog.cancelDialog();
			Toast.makeText(SayView.this, R.string.neterr,
					Toast.LENGTH_SHORT).show();
		}
	}
}
