/*
 * Screen for binding and unbinding Sina and Tencent accounts, kept in the UserManager singleton
 * under each SNSType name. showsns reads that store, writes the labels and records in login
 * whether each account is bound. The click listeners consult login to decide between a "already
 * authorised" toast and starting SNSLoginActivity for a result. onActivityResult turns the
 * returned user and token into a UserBean and stores it. The following onResume calls showsns so
 * the label shows the new nickname.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.ShareCode;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;
import com.share.sns.http.OnShareListener;

public class SetsnsView extends Activity implements OnShareListener{

	private Button goback;
	private TextView sina,qq,re1,re2;
	/**
	 * Bound flags written by showsns: index 0 is Sina and index 1 is Tencent, where 1 means bound.
	 * They are read by the click listeners.
	 */
	private int[] login = new int[3];
	/**
	 * Both providers use this same code, so onActivityResult tells them apart by the returned
	 * sns_type extra rather than by request code.
	 */
	public static final int REQUEST_CODE = 2000;
	
	private View.OnClickListener sinalistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A bound account must be removed through re1 before it can be logged in again.
			if (login[0] == 1) {
				Toast.makeText(SetsnsView.this, R.string.alreadyoauthor, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(SetsnsView.this, SNSLoginActivity.class);
				// The oauth extra carries the provider settings SNSLoginActivity uses for this
				// login.
				intent.putExtra("oauth", FileUtils.sinaOauth);
				startActivityForResult(intent, REQUEST_CODE);
			}
			
		}
	};

	private View.OnClickListener qqlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (login[1] == 1) {
				Toast.makeText(SetsnsView.this, R.string.alreadyoauthor, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(SetsnsView.this, SNSLoginActivity.class);
				intent.putExtra("oauth", FileUtils.tencentOauth);
				startActivityForResult(intent, REQUEST_CODE);
			}
			
		}
	};

	private View.OnClickListener re1listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removes the stored Sina entry, then redraws so the default label returns and re1 is
			// hidden.
			UserManager.getInstance().remove(SNSType.SINA.name());
			showsns();
		}
	};
	private View.OnClickListener re2listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserManager.getInstance().remove(SNSType.TENCENT.name());
			showsns();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setsns);
		
		sina = (TextView) findViewById(R.id.s2);
		qq = (TextView) findViewById(R.id.s3);
		re1 = (TextView) findViewById(R.id.re1);
		re2 = (TextView) findViewById(R.id.re2);
		
		goback =  (Button) findViewById(R.id.goback);
		
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetsnsView.this.finish();
			}
		});
		
		showsns();
		
		sina.setOnClickListener(sinalistener);
		qq.setOnClickListener(qqlistener);
	}
	
	/**
	 * Refreshes both rows from UserManager, so the views and the login flags always match the
	 * store after each call.
	 */
	public void showsns(){
		if (UserManager.getInstance().getUserBean(SNSType.SINA.name())!=null) {
			UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.SINA.name());
			// Uses the same leading space as the unbound label, so the row keeps its indentation.
			sina.setText("　"+weibouser.nickname);
			login[0] = 1;
			re1.setVisibility(View.VISIBLE);
			// The remove listener is attached only while an account is bound, because the view is
			// hidden otherwise.
			re1.setOnClickListener(re1listener);
		}else{
			sina.setText("　"+getResources().getString(R.string.sina));
			login[0] = 0;
			re1.setVisibility(View.GONE);
		}
		if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name())!=null) {
			UserBean weibouser = UserManager.getInstance().getUserBean(SNSType.TENCENT.name());
			qq.setText("　"+weibouser.nickname);
			login[1] = 1;
			re2.setVisibility(View.VISIBLE);
			re2.setOnClickListener(re2listener);
		}else{
			qq.setText("　"+getResources().getString(R.string.qq));
			login[1] = 0;
			re2.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Android delivers onActivityResult before onResume, so a bean stored there is already
		// present when this refresh runs.
		showsns();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish(); 
				return true; 
		} else { 
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onShareResult(ShareCode shareCode) {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the login screen are handled here.
		if(requestCode == REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK){
				if(data != null){
					Token token = (Token) data.getSerializableExtra("token");
					User user = (com.share.sns.bean.User) data.getSerializableExtra("user");
					SNSType snsType = (SNSType) data.getSerializableExtra("sns_type");
					// If the intent lacks a user, nothing is stored and no toast appears, so the
					// row stays unbound.
					if(user != null){
						UserBean userBean = new UserBean();
						userBean.setToken(token);
						userBean.user_id=user.getUid();
						userBean.nickname = user.getName().trim();
						userBean.headicon = user.getHeader().toString().trim();
						userBean.setType(snsType);
						userBean.location = user.getLocation();
						// The key is the same SNSType name showsns looks up, for example "SINA".
						UserManager.getInstance().putUserBean(snsType.name(), userBean);
						Toast.makeText(getApplicationContext(), R.string.setsuccess,
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}else{
				// Any result other than RESULT_OK, including a cancelled login, shows the failure
				// toast.
				Toast.makeText(getApplicationContext(), R.string.oauthorfail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
}
