/*
 * Registers a new account. The screen collects a nickname, email and a password typed twice, plus
 * an optional avatar taken with the camera or picked from the gallery. The avatar's URI is kept in
 * pictureUrl between the picker click and onActivityResult, and it is later sent as the user's
 * head icon. Submitting validates the fields, starts a Connection thread and shows a progress
 * dialog. The thread reports back through "REGIST", "FAIL" or "thread_fail" broadcasts.
 * dialogReceiver handles these while the activity is between onResume and onStop: on success it
 * resets the local login data and opens InformationView.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.Connection;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.TimeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistView extends Activity {
	private EditText nickname;
	private EditText email;
	private EditText pwd;
	private EditText rpwd;
	private Button ok;
	private ImageView userlogo;
	private Button creama;
	private Button photo;
	private Button cancle;
	/**
	 * No code in this class assigns gender, so registration always sends an empty string.
	 */
	private String gender = "";
	private Button goback;
	private Bitmap bitmap = null;
	private RelativeLayout upload;
	/**
	 * Holds the chosen avatar's URI. It is null when no usable picture was decoded, and oklistener
	 * then leaves headicon unset.
	 */
	private Uri pictureUrl = null;
	private DBHelper db = null;
	/**
	 * The gallery request uses code 0, so onActivityResult tells the two pickers apart by this
	 * value.
	 */
	private static final int CAMERA_REQUEST_CODE = 1123;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		nickname=(EditText) findViewById(R.id.nickname);
		email=(EditText) findViewById(R.id.email);
		pwd=(EditText) findViewById(R.id.pwd);
		rpwd=(EditText) findViewById(R.id.rpwd);
		ok=(Button) findViewById(R.id.ok);
		userlogo=(ImageView) findViewById(R.id.userlogo);
		creama=(Button) findViewById(R.id.creama);
		photo=(Button) findViewById(R.id.photo);
		cancle=(Button) findViewById(R.id.cancle);
		goback=(Button) findViewById(R.id.goback);
		db=new DBHelper(this);
		db.getInstance();
		goback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Configs.from selects where back navigation goes. With 1 it resets the flag to 0
				// and reopens LoginView; with 0 it just closes. Any other value does nothing.
				if(Configs.from==1){
					Configs.from=0;
					Intent intent=new Intent(RegistView.this,LoginView.class);
					
					startActivity(intent);
					finish();
				}else if(Configs.from==0){
					finish();
				}
			}
		});
		ok.setOnClickListener(oklistener);
		userlogo.setOnClickListener(uplogolistener);
		creama.setOnClickListener(creamalistener);
		photo.setOnClickListener(photolistener);
		cancle.setOnClickListener(canclelistener);
	}
	/**
	 * Tapping the avatar shows the floating fudongup panel that holds the camera, album and cancel
	 * buttons.
	 */
	private OnClickListener uplogolistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			upload=(RelativeLayout) findViewById(R.id.fudongup);
			upload.setVisibility(View.VISIBLE);
			
		}
	};
	private OnClickListener creamalistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			creama.setBackgroundResource(R.drawable.camera_hover);
			photo.setBackgroundResource(R.drawable.album);
			cancle.setBackgroundResource(R.drawable.cancel);
			Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			// The camera writes its photo here, named by the current time in milliseconds, for
			// example 1300000000000.jpg under DCIM/Camera on external storage.
			File f = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera/", System.currentTimeMillis()+".jpg");
			Uri uri = Uri.fromFile(f);
			// The URI is stored before launching because the camera branch of onActivityResult
			// reads the photo from pictureUrl, not from the returned Intent.
			pictureUrl=uri;
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUrl);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
			upload=(RelativeLayout) findViewById(R.id.fudongup);
			upload.setVisibility(View.GONE);
			
		}
	};
	
	private OnClickListener photolistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			creama.setBackgroundResource(R.drawable.camera);
			photo.setBackgroundResource(R.drawable.album_hover);
			cancle.setBackgroundResource(R.drawable.cancel);
			Intent i= new Intent(Intent.ACTION_GET_CONTENT);  
			i.addCategory(Intent.CATEGORY_OPENABLE);  
			i.setType("image/*");  
			startActivityForResult(i, 0);  
			upload=(RelativeLayout) findViewById(R.id.fudongup);
			upload.setVisibility(View.GONE);
			
		}
	};
	
	private OnClickListener canclelistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			creama.setBackgroundResource(R.drawable.camera);
			photo.setBackgroundResource(R.drawable.album);
			cancle.setBackgroundResource(R.drawable.cancel_hover);
			upload=(RelativeLayout) findViewById(R.id.fudongup);
			upload.setVisibility(View.GONE);
			
		}
	};
	/**
	 * Dispatches on the request code: CAMERA_REQUEST_CODE for a photo written to pictureUrl, 0 for
	 * a gallery pick delivered in data. Every branch ends with either an image in userlogo or
	 * pictureUrl set back to null with the default logo.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case CAMERA_REQUEST_CODE: {
			if (pictureUrl == null) {
				userlogo.setBackgroundResource(R.drawable.user_default_logo);
				break;
			}
			bitmap = null;
			Options opts=new Options();//解析的方式对图片进行缩放            
			// Two decode options: ops (sample 2) for the first decode and opts (sample 4) for the
			// re-decode after rotation. Each dimension shrinks by that factor.
			opts.inSampleSize=4;  
			Options ops = new BitmapFactory.Options();
			ops.inSampleSize = 2;
			try {
				InputStream is = getContentResolver().openInputStream(
						Uri.parse(pictureUrl.toString()));
				bitmap = BitmapFactory.decodeStream(is, null, ops);
				ExifInterface f;
				// ExifInterface needs a path string, so the URI string is cut: the first 8
				// characters are dropped when it contains "file", otherwise the first 4.
				if(pictureUrl.toString().indexOf("file")>-1){
					f = new ExifInterface(pictureUrl.toString().substring(8,pictureUrl.toString().length()));
				}else{
					f = new ExifInterface(pictureUrl.toString().substring(4,pictureUrl.toString().length()));
				}

				int orc = f.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
				int degree = 0;
				// Maps the EXIF orientation to a clockwise rotation: 6 is 90, 3 is 180, 8 is 270.
				// Any other value, including the -1 default, leaves the image unrotated.
				if (orc == 6) {
					degree = 90;
				} else if (orc == 3) {
					degree = 180;
				} else if (orc == 8) {
					degree = 270;
				}
				if (degree != 0 && bitmap!=null) {
					
					Matrix m = new Matrix();
					m.setRotate(degree, bitmap.getWidth(),
							bitmap.getHeight());
					// Builds a rotated copy of the half-size bitmap. With the filter flag true,
					// pixels are smoothed during the transform.
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					String filepath = pictureUrl.toString().substring(8,pictureUrl.toString().length());
					File imageFile = new File(filepath);
					if (resizedBitmap != null) {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
								imageFile));
						// Overwrites the photo file with the rotated copy at JPEG quality 40, so
						// the stored avatar file is already upright.
						resizedBitmap.compress(
								Bitmap.CompressFormat.JPEG, 40, bos);
						bos.close();
						
					}
					InputStream iss = getContentResolver().openInputStream(
							Uri.parse(pictureUrl.toString()));
					// Re-reads the rewritten file at sample 4. Example: a 2048x1536 photo first
					// decodes to 1024x768. The rotated 768x1024 copy is saved, and that file
					// re-decodes to 192x256.
					bitmap = BitmapFactory.decodeStream(iss, null, opts);
					
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			if (bitmap != null) {
				userlogo.setImageBitmap(bitmap);
			} else {
				// A failed decode clears pictureUrl, so no head icon is sent for an unreadable
				// photo.
				pictureUrl = null;
				userlogo.setBackgroundResource(R.drawable.user_default_logo);
			}
			break;
		}
			
		case 0:
			if (data != null) {
				// The gallery returns a content URI in data. It is kept as is and later sent as
				// headicon.
				pictureUrl = data.getData();// 地址  
				Bitmap bitmap = null;
				BitmapFactory.Options opts=new BitmapFactory.Options();//解析的方式对图片进行缩放            
				opts.inSampleSize=2;  
				try {
					InputStream is = getContentResolver().openInputStream(
							Uri.parse(pictureUrl.toString()));
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					userlogo.setImageBitmap(bitmap);
					// user_face_bj becomes the frame behind a successfully decoded gallery image.
					// The camera branch sets no such background.
					userlogo.setBackgroundResource(R.drawable.user_face_bj);
				} else {
					pictureUrl = null;
					userlogo.setBackgroundResource(R.drawable.user_default_logo);
				}
			} else {
				pictureUrl = null;
				userlogo.setBackgroundResource(R.drawable.user_default_logo);
			}
			break;
		default:
			break;
		}

	}
	private OnClickListener oklistener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure: the nickname is present and 4 to
			// 30 characters long, the email is present, both passwords are present and they are
			// equal.
			if(nickname.getText().toString().equals("")||nickname.getText().toString()==null){
				Toast.makeText(RegistView.this, R.string.inputusername, Toast.LENGTH_SHORT).show();
			}else if(!(nickname.getText().toString().length()>=4&&nickname.getText().toString().length()<=30)){
				Toast.makeText(RegistView.this, R.string.namelen, Toast.LENGTH_SHORT).show();
			}else if(email.getText().toString().equals("")||email.getText().toString()==null){
				Toast.makeText(RegistView.this, R.string.inputemail, Toast.LENGTH_SHORT).show();
			}else if(pwd.getText().toString().equals("")||pwd.getText().toString()==null){
				Toast.makeText(RegistView.this, R.string.inputpwd, Toast.LENGTH_SHORT).show();
			}else if(rpwd.getText().toString().equals("")||rpwd.getText().toString()==null){
				Toast.makeText(RegistView.this, R.string.inputrpwd, Toast.LENGTH_SHORT).show();
			}else if(!pwd.getText().toString().equals(rpwd.getText().toString())){
				Toast.makeText(RegistView.this, R.string.pwdwrong, Toast.LENGTH_SHORT).show();
			}else{

				// find() succeeds on any single character outside ASCII letters and digits in the
				// trimmed nickname. For example, "bob_1" is rejected for its underscore, while
				// "Bob12" passes.
				String regex = "[^a-zA-Z0-9]";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(nickname.getText().toString().trim());
				boolean flags = matcher.find();
				if(flags){
					Toast.makeText(RegistView.this, R.string.namechar, Toast.LENGTH_SHORT).show();
				}else{
					boolean emailf=TimeUtil.isEmail(email.getText().toString().trim());
					
					if(emailf){
						MobclickAgent.onEvent(RegistView.this, "userReg");
						ok.setBackgroundResource(R.drawable.btn_yellow_hover);
						// location, domain, profile and phonenum are sent as null. Email, password
						// and nickname are trimmed before sending.
						UserInfo user=new UserInfo();
						user.gender=gender;
						if(pictureUrl!=null){
							user.headicon=pictureUrl.toString();
						}
						user.location=null;
						user.email=email.getText().toString().trim();
						user.pwd=pwd.getText().toString().trim();
						user.nickname=nickname.getText().toString().trim();
						user.domain=null;
						user.profile=null;
						user.phonenum=null;
						String url="http://interface.service.example/servlet/UserReg";
						ContentResolver s=getContentResolver();
						// The request runs on its own thread. The dialog stays up until
						// dialogReceiver gets one of the three result broadcasts and cancels it.
						openConn(url,1,0,user,s);
						IDialog.showDialog(RegistView.this,getResources().getString(R.string.editload));
					}else{
						Toast.makeText(RegistView.this, R.string.emailwrong, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
	};
	
/**
 * Wraps Connection creation and start. The ContentResolver is passed so the thread can read the
 * avatar URI itself.
 */
private void openConn(String uri,int con,int post,UserInfo user,ContentResolver s){
	Connection conn=new Connection(uri, con, post,this,user,s);
	conn.start();
}
@Override
protected void onResume() {
	// These three actions are the only results dialogReceiver handles: success or server reply
	// ("REGIST"), "FAIL", and "thread_fail".
	IntentFilter filter=new IntentFilter();
	filter.addAction("thread_fail");
	filter.addAction("REGIST");
	filter.addAction("FAIL");
	registerReceiver(dialogReceiver, filter);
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
	// Unregistering here pairs with the registration in onResume. Broadcasts arriving after onStop
	// are not delivered to this screen.
	unregisterReceiver(dialogReceiver);
	super.onStop();
}

private BroadcastReceiver dialogReceiver=new BroadcastReceiver() {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals("REGIST")){
			IDialog.cancelDialog();
			// Configs.sysuser is the reply left by the connection thread. If it is null, no reply
			// arrived, and this is shown as a network error.
			UserInfo sysuser = Configs.sysuser;
			if (sysuser != null) {
				// ret 1 means the server accepted the registration. Any other value shows the
				// server's message, or a generic failure text when there is none.
				if (sysuser.ret == 1) {
					// Clears the stored login and trend rows before saving the new account's email
					// and password, so only this account remains as the login.
					db.deleteAllLoginData();
					db.deleteAllTrendsData();
					db.insertLogin(email.getText().toString(), pwd.getText().toString());
					Editor esharedata = RegistView.this.getSharedPreferences("data", 0).edit();
					// Clears trendstime and zeroes newcount, then cancels notification 521, so the
					// new account starts with no earlier trend or message state.
					esharedata.putString("trendstime",null);
					esharedata.commit();
					Editor mesdatas = getSharedPreferences("data", 0).edit();
					mesdatas.putInt("newcount", 0);
					mesdatas.commit();
					NotifyManager.cancelNotify(context,521);
					Intent intents = new Intent(RegistView.this, InformationView.class);
					startActivity(intents);
					finish();
				} else {
					if (sysuser.message != null) {
						Toast.makeText(RegistView.this, sysuser.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegistView.this, R.string.registerfail, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(RegistView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
			}
		}else if(intent.getAction().equals("FAIL")){
			IDialog.cancelDialog();
			Toast.makeText(RegistView.this, R.string.registerfail, Toast.LENGTH_SHORT).show();
		}else if(intent.getAction().equals("thread_fail")){
			IDialog.cancelDialog();
			Toast.makeText(RegistView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
};
@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
	// Returning true marks the key as handled. Back is therefore always consumed, even when
	// Configs.from is neither 0 nor 1 and nothing happens.
	boolean r = true;
	switch (keyCode){
	case KeyEvent.KEYCODE_BACK:
		if(Configs.from==1){
			Configs.from=0;
			Intent intent=new Intent(RegistView.this,LoginView.class);
			startActivity(intent);
			finish();
		}else if(Configs.from==0){
			finish();
		}
		break;
	default:
		// Every key other than Back gets the Activity's default handling.
		r = super.onKeyDown(keyCode, event);
		break;
	}
	return r;
}
}
