/*
 * Screen where the user picks who can see a recorded trip, picks which linked social accounts to
 * share it to, and then uploads it. Choosing a visibility option sets power, and the share list
 * fills check[] from the accounts already bound in UserManager. Pressing upload saves power,
 * starts CreateKmlThread and waits for createkmlhandler. On KML success it asks the server whether
 * the trip exists (CHECKTRIP); onFinish then starts ImageUpload with exist and check. The global
 * Configs.createxml acts as a busy flag: it is set when a KML thread starts and cleared on KML
 * failure, after the CHECKTRIP result, or on any failed request.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.CreateKmlThread;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.ImageUpload;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UploadSetView extends Activity implements HttpCallback{

	private Button upload, mytrip;

	private String tripid;

	private static final int KMLSUCCESS = 9555;
	private static final int KMLFAIL = 9556;

	private DBHelper db;
	private SystemInfo[] systemInfos;
	private Trip[] trip;

	public static final int REQUEST_CODE = 2000;

	private TextView p1, p2, p3; 

	private RelativeLayout share, ts;

	/**
	 * Share targets by row: slot 0 is the Sina account and slot 1 the Tencent one, set to 1 when
	 * that account is bound and 0 otherwise, then handed to ImageUpload unchanged.
	 */
	private int[] check = new int[3];
	private ListView sharelist;

	/**
	 * Device model string, passed both to CreateKmlThread and to ImageUpload.
	 */
	private String device;
	/**
	 * Visibility level saved with the trip on upload: 0 from p1, 2 from p2, 1 from p3; it stays 0
	 * if the user picks nothing.
	 */
	private int power = 0;
	/**
	 * 0 = not yet known or last request failed, 1 = server already has the trip id, 2 = server has
	 * no record of it.
	 */
	public int exist = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadset);
		Bundle bundle = this.getIntent().getExtras();

		db = new DBHelper(this);
		db.getInstance();
		// Read once here; only systemInfos[0].active is used later, while the upload-network
		// setting is reread at click time.
		systemInfos = db.querySystemData();

		// The launching intent must carry a "flag" extra, because flag is compared by equals()
		// here and in onKeyDown; "1" means the screen was opened from the trip list.
		if (bundle != null) {
			tripid = bundle.getString("tripid");
			flag = bundle.getString("flag");
		}

		device = android.os.Build.MODEL;
		upload = (Button) this.findViewById(R.id.ok);
		mytrip = (Button) this.findViewById(R.id.location);
		p1 = (TextView) this.findViewById(R.id.p1);
		p2 = (TextView) this.findViewById(R.id.p2);
		p3 = (TextView) this.findViewById(R.id.p3);
		ts = (RelativeLayout) this.findViewById(R.id.tt1);

		share = (RelativeLayout) this.findViewById(R.id.sharelayout);
		sharelist = (ListView) this.findViewById(R.id.loginlistview);

		// Each row of the share list is built by shareadapter, which also fills check[] as a side
		// effect.
		sharelist.setAdapter(shareadapter);

		p1.setOnClickListener(p1Listener);
		p2.setOnClickListener(p2Listener);
		p3.setOnClickListener(p3Listener);
		upload.setOnClickListener(uploadListener);
		// 来自:1.轨迹列表
		if (flag.equals("1")) {
			mytrip.setVisibility(View.VISIBLE);
			ts.setVisibility(View.VISIBLE);
			mytrip.setOnClickListener(mytripListener);

		} else {
			mytrip.setVisibility(View.GONE);
			ts.setVisibility(View.GONE);

		}
	}

	/**
	 * Leaves for the trip list, setting Configs.currentlayout to 1, the same value used by the
	 * back key and by the dialog after upload.
	 */
	private OnClickListener mytripListener = new OnClickListener() {

		public void onClick(View v) {
			Configs.currentlayout = 1;
			Intent intent = new Intent(UploadSetView.this, MylocalTripView.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Each press goes through up to three checks in order: a logged-in user, a network, and
	 * whether mobile data may be used.
	 */
	private OnClickListener uploadListener = new OnClickListener() {

		public void onClick(View v) {

			// With no logged-in user, it opens the login screen and marks the entry point as 0 in
			// Configs.from; nothing is saved.
			if (Configs.sysuser==null) {
				Configs.from = 0;
				Intent intent = new Intent(UploadSetView.this, LoginView.class);
				startActivity(intent);
				return;
			}
			if(Configs.netmode){
				MobclickAgent.onEvent(UploadSetView.this,"uploadTrip");
				// trip is loaded here and nowhere else, so the handler and onFinish can use
				// trip[0] only after an upload press.
				trip = db.queryOneTripData(tripid);
				// The chosen visibility is written before the mobile-network check, so it is saved
				// even when the upload is later refused.
				db.updatettrippublish(power,tripid);
				
				if (Configs.netname != null && Configs.netname.equals("MOBILE")) {
					// With upload set to WiFi only ("0") a mobile connection starts nothing.
					if (db.querySystemData()[0].upload.equals("0")) {
						Toast.makeText(UploadSetView.this, R.string.upwifionly, Toast.LENGTH_SHORT).show();
						return;
					}
					// On mobile data with uploads allowed, the KML thread starts only after the
					// user confirms; cancel does nothing.
					AlertDialog.Builder closeApplication = new AlertDialog.Builder(UploadSetView.this);
					closeApplication.setTitle(R.string.tishi);
					closeApplication.setMessage(R.string.upnetinfo);
					closeApplication.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialoginterface, int i) {
							
							// createxml is the busy flag: while it is 1, another press starts no
							// second KML thread.
							if (Configs.createxml == 0) {
								Configs.createxml = 1;
								IDialog.showDialog(UploadSetView.this,
										getResources().getString(R.string.up10));
								upload.setBackgroundResource(R.drawable.top_btn_1_hover);
								ContentResolver contentResolver = getContentResolver();
								CreateKmlThread createkmlthread = new CreateKmlThread(
										contentResolver, trip[0].tripid,
										Configs.sysuser.uid + "",
										UploadSetView.this, createkmlhandler,
										device);// 线程执行创建kml文件
								createkmlthread.start();
							}
						}
					});
					closeApplication.setNegativeButton(R.string.cancel,
							null);
					closeApplication.show();
				} else {
					// Any connection other than "MOBILE" (or an unknown one) starts at once, with
					// no prompt.
					if (Configs.createxml == 0) {
						Configs.createxml = 1;
						IDialog.showDialog(UploadSetView.this, getResources().getString(R.string.up10));
						upload.setBackgroundResource(R.drawable.top_btn_1_hover);

						ContentResolver contentResolver = getContentResolver();
						CreateKmlThread createkmlthread = new CreateKmlThread(
								contentResolver, trip[0].tripid, Configs.sysuser.uid
								+ "", UploadSetView.this, createkmlhandler,
								device);// 线程执行创建kml文件
						createkmlthread.start();
					}
				}
			}else{
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(UploadSetView.this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.neterr);
				closeApplication.setNegativeButton(R.string.confirm,
						null);
				closeApplication.show();
			}
			
		}

	};
	
	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * CreateKmlThread's messages run on the UI thread and may touch dialogs and views.
	 */
	final Handler createkmlhandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case KMLSUCCESS:
				// 创建KML文件成功
				db.updateTripState(1,
						trip[0].id);
				checkexist();
				break;
			case KMLFAIL:
				// On failure it closes the progress dialog and clears the busy flag so the user
				// can press upload again.
				IDialog.cancelDialog();
				Configs.createxml = 0;
				Toast.makeText(UploadSetView.this, R.string.up11,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each of p1, p2 and p3 shows its own radio as selected and the other two as cleared; p1 and
	 * p2 show the share list, while p3 (power 1) hides it.
	 */
	private OnClickListener p1Listener = new OnClickListener() {

		public void onClick(View v) {

			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
			p3.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);

			power = 0;
			share.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener p2Listener = new OnClickListener() {

		public void onClick(View v) {

			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
			p3.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);

			power = 2;
			share.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener p3Listener = new OnClickListener() {

		public void onClick(View v) {

			Drawable d2 = getResources().getDrawable(R.drawable.upload_radio_hover);
			p3.setCompoundDrawablesWithIntrinsicBounds(null, null, d2, null);
			Drawable d1 = getResources().getDrawable(R.drawable.upload_radio);
			p2.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
			p1.setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);

			power = 1;
			share.setVisibility(View.GONE);
		}
	};

	/**
	 * There are exactly two rows, Sina at position 0 and Tencent at position 1; each row shows
	 * either the bound nickname with a visible checkbox or a button that starts the login.
	 */
	private BaseAdapter shareadapter = new BaseAdapter() {

		public int getCount() {
			return 2;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is filled only when it is first inflated; a recycled convertView is returned
			// as it is, which is why the adapter is set again when fresh rows are needed.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.share_item, null);
				RelativeLayout title = (RelativeLayout) convertView.findViewById(R.id.title);
				ImageView headerview = (ImageView) convertView.findViewById(R.id.header_view);
				TextView snsname = (TextView) convertView.findViewById(R.id.snsname);
				TextView info = (TextView) convertView.findViewById(R.id.username);
				Button set = (Button) convertView.findViewById(R.id.shareset);
				CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.sharecheck);
				checkbox.setVisibility(View.GONE);

				if (position == 0) {

					if (UserManager.getInstance().getUserBean(
							SNSType.SINA.name()) != null) {

						UserBean sinauser = UserManager.getInstance().getUserBean(
								SNSType.SINA.name());
						title.setBackgroundResource(R.drawable.list_top1);
						headerview.setImageResource(R.drawable.sina);
						snsname.setText(getResources().getString(R.string.sina));
						info.setText(sinauser.nickname);
						checkbox.setChecked(true);
						checkbox.setVisibility(View.VISIBLE);
						set.setVisibility(View.GONE);
						
						// check[] is set from whether an account is bound, not from the checkbox
						// state.
						check[0] = 1;
					} else {
						title.setBackgroundResource(R.drawable.list_top1);
						headerview.setImageResource(R.drawable.sina);
						snsname.setText(getResources().getString(R.string.sina));
						info.setText(getResources().getString(R.string.noset));
						set.setText(getResources().getString(R.string.setbundle));
						
						check[0] = 0;

						// Binding goes through SNSLoginActivity with REQUEST_CODE; the result
						// comes back in onActivityResult.
						set.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(UploadSetView.this,SNSLoginActivity.class);
								intent.putExtra("oauth", FileUtils.sinaOauth);
								startActivityForResult(intent, REQUEST_CODE);
							}
						});
					}
				} else if (position == 1) {
					if (UserManager.getInstance().getUserBean(
							SNSType.TENCENT.name()) != null) {

						UserBean tcuser = UserManager.getInstance().getUserBean(
								SNSType.TENCENT.name());
						title.setBackgroundResource(R.drawable.list_bottom2);
						headerview.setImageResource(R.drawable.share_tencent_icon);
						snsname.setText(getResources().getString(R.string.qq));
						info.setText(tcuser.nickname);
						checkbox.setChecked(true);
						set.setVisibility(View.GONE);
						checkbox.setVisibility(View.VISIBLE);
						check[1] = 1;
					} else {
						title.setBackgroundResource(R.drawable.list_bottom2);
						headerview.setImageResource(R.drawable.share_tencent_icon);
						snsname.setText(getResources().getString(R.string.qq));
						info.setText(getResources().getString(R.string.noset));
						set.setText(getResources().getString(R.string.setbundle));
						check[1] = 0;
						set.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(UploadSetView.this,SNSLoginActivity.class);
								intent.putExtra("oauth", FileUtils.tencentOauth);
								startActivityForResult(intent, REQUEST_CODE);
							}
						});
					}
				}
			}

			return convertView;
		}

	};

	/**
	 * Asks the server whether tripid already exists; the answer comes back in onFinish under
	 * CHECKTRIP.
	 */
	public void checkexist(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("TripID",tripid);
		HttpFactory.request(Type.CHECKTRIP, paramsMap, this);
	}
	
	/**
	 * Sends a REPTYTRIP request for tripid; onFinish resets the local trip states when the reply
	 * has no trip id.
	 */
	public void reptyexist(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("TripID",tripid);
		HttpFactory.request(Type.REPTYTRIP, paramsMap, this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Setting the adapter again rebuilds the rows, so an account bound while away shows up and
		// check[] is refilled.
		sharelist.setAdapter(shareadapter);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private String flag;

	/**
	 * Back from the trip-list entry reopens MylocalTripView before finishing; otherwise it just
	 * finishes. Other keys fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag.equals("1")) {
				Configs.currentlayout = 1;
				Intent intent = new Intent(UploadSetView.this, MylocalTripView.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		} else {
			flags = super.onKeyDown(keyCode, event);
		}
		return flags;
	}

	/**
	 * Turns a successful SNS login into a UserBean stored under the SNS type name, which is the
	 * key getView looks up, and then registers the login with the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Token token = (Token) data.getSerializableExtra("token");
					User user = (User) data.getSerializableExtra("user");
					SNSType type = (SNSType) data.getSerializableExtra("sns_type");
					if (user != null) {

						UserBean userbean = new UserBean();
						userbean.setToken(token);
						userbean.user_id = user.getUid();
						userbean.nickname = user.getName().trim();
						userbean.headicon = user.getHeader().toString().trim();
						userbean.setType(type);
						userbean.location = user.getLocation();
						UserManager.getInstance().putUserBean(type.name(), userbean);
						try {
							// Only the nickname is URL-encoded (UTF-8); the head URL is sent as it
							// is, and location only when present.
							String name = URLEncoder.encode(user.getName(), "UTF-8");
							Map<String, String> paramsMap = new HashMap<String, String>();
							// Source codes sent as "from": Sina 0, Tencent 1, Renren 2; any other
							// type sends no "from".
							if(type == SNSType.SINA){
								paramsMap.put("from","0");
							}else if(type == SNSType.TENCENT){
								paramsMap.put("from","1");
							}else if(type == SNSType.RENREN){
								paramsMap.put("from","2");
							}
							paramsMap.put("openuid", user.getUid());
							paramsMap.put("nickName", name);
							paramsMap.put("HeadUrl", user.getHeader());
							if (user.getLocation() != null) {
								paramsMap.put("location", user.getLocation());
							}
					        // The server reply arrives in onFinish as SNSLOGIN, which replaces
					        // Configs.sysuser and rebuilds the share list.
					        HttpFactory.request(Type.SNSLOGIN, paramsMap, this); 
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.oauthorfail,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.oauthorfail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		if(success){
			// threadName must be the name of a Type constant, since valueOf maps it back to the
			// request type.
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			case SNSLOGIN:
				UserInfo userinfo = gson.fromJson(respond, UserInfo.class);
				Configs.sysuser = userinfo;
				sharelist.setAdapter(shareadapter);
				break;
			case CHECKTRIP:
				Result result = gson.fromJson(respond, Result.class);
				// A non-empty returned tripid means the server already has the trip (exist 1); an
				// empty or missing one gives exist 2 and resets the trip's moment status to 0
				// first.
				if (result.tripid != null && result.tripid.length() > 0) {
					exist = 1;
				} else {
					exist = 2;
					db.upTripmomentstatus(0,trip[0].tripid);
				}
				if (exist > 0) {
					// The busy flag is cleared before ImageUpload starts, so once this result
					// arrives the upload screen can start another KML thread.
					Configs.createxml = 0;
					// For example, with only Sina bound and a new trip, ImageUpload receives check
					// {1,0,0} and exist 2.
					ImageUpload upload = new ImageUpload(this, check, exist, trip[0].tripid, device,systemInfos[0].active);
					upload.start();
				}
				IDialog.cancelDialog();
				AlertDialog.Builder closeApplication = new AlertDialog.Builder(UploadSetView.this);
				closeApplication.setTitle(R.string.tishi);
				closeApplication.setMessage(R.string.alreadyadd);
				// The dialog offers two ways out: back to the trip list with layout 1, or on to
				// ShowThreadView with the entry flag passed as "from".
				closeApplication.setNegativeButton(R.string.hao, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialoginterface, int i) {
						Configs.currentlayout = 1;
						Intent intent = new Intent(UploadSetView.this, MylocalTripView.class);
						startActivity(intent);
						finish();
					}
				});

				closeApplication.setPositiveButton(R.string.gotopage, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialoginterface, int i) {
						Intent intent = new Intent(UploadSetView.this, ShowThreadView.class);
						Bundle bundle = new Bundle();
						bundle.putString("from", flag);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
				closeApplication.show();
				break;
			case REPTYTRIP:
				Result result1 = gson.fromJson(respond, Result.class);
		        // A reply with a trip id changes nothing; without one, the trip state and the
		        // moment status are both set back to 0.
		        if(result1.tripid != null && !result1.tripid.equals("")){
		        }else{
		        	 db.updateTripState(0,trip[0].id);
		        	 db.upTripmomentstatus(0,trip[0].tripid);
		        }
				break;
			default:
				break;
			}
		}else{
			// On any failed request, exist and the busy flag go back to 0 and the progress dialog is
			// closed before the error toast.
			exist = 0;
			Configs.createxml = 0;
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr,Toast.LENGTH_SHORT).show();
		}
	}

	

}
