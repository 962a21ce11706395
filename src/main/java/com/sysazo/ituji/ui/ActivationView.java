package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.UserInfo;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 激活页面
 *
 */
public class ActivationView extends Activity implements HttpCallback {
	/**
	 * The activation form fields. The domain field also shows the current user's uid when the
	 * screen opens.
	 */
	private EditText email;
	private EditText pwd;
	private EditText rpwd;
	private EditText domain;

	private Button ok, nextButton;

	private UserInfo userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activation);
		email = (EditText) findViewById(R.id.email);
		pwd = (EditText) findViewById(R.id.pwd);
		rpwd = (EditText) findViewById(R.id.rpwd);
		domain = (EditText) findViewById(R.id.yname);
		ok = (Button) findViewById(R.id.ok);

		nextButton = (Button) findViewById(R.id.s1);
		nextButton.setOnClickListener(nextlistener);

		// 点击激活时的监听
		ok.setOnClickListener(oklistener);
		// userinfo is only assigned here. Both click listeners read userinfo.uid, so they rely on
		// Configs.sysuser being set before this screen opens.
		if (Configs.sysuser != null) {
			userinfo = Configs.sysuser;
			domain.setText(userinfo.uid);
		}
	}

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

	}

	// 跳转监听
	private View.OnClickListener nextlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The skip flow sends SKIP first. When that returns ret == 1, onFinish sends an
			// ATTENTION request, and only that response closes the wait dialog and opens
			// RecommendView.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", new StringBuilder(String.valueOf(userinfo.uid)).toString());
			HttpFactory.request(Type.SKIP, paramsMap, ActivationView.this);
			IDialog.showDialog(ActivationView.this, getResources().getString(R.string.waits));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keytype = false;
		// Back always starts ChooseView and finishes this activity instead of returning to the
		// previous screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intents=new Intent(ActivationView.this,ChooseView.class);
			startActivity(intents);
			finish();
			keytype=true;
		}else{
			keytype=super.onKeyDown(keyCode, event);
		}
		return keytype;
	}
	
	// 激活的监听
	private View.OnClickListener oklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks run in this order: email, password, repeated password, password match,
			// domain length, domain characters, then email format. The first failure shows its
			// message and nothing is sent.
			if(!email.getText().toString().equals("")&&email.getText().toString()!=null){
				if(!pwd.getText().toString().equals("")&&pwd.getText().toString()!=null){
					if(!rpwd.getText().toString().equals("")&&rpwd.getText().toString()!=null){
						if(pwd.getText().toString().equals(rpwd.getText().toString())){
							if(domain.getText().toString()!=null){
								// The domain must be 3 to 10 characters long. For example, "abc"
								// passes, while "ab" and "abcdefghijk" are rejected.
								if(domain.getText().toString().length()>=3&&domain.getText().toString().length()<=10){
									// 域名只允许字母和数字
									String regex="[^a-zA-Z0-9]";
									Pattern p=Pattern.compile(regex);
									Matcher m=p.matcher(domain.getText().toString());
									// find() succeeds on any character outside letters and digits.
									// So "ab_c" is rejected and "abc12" passes.
									if(m.find()){
										Toast.makeText(ActivationView.this, R.string.domianchar, Toast.LENGTH_SHORT).show();
									}else {
										boolean emailtrue = TimeUtil.isEmail(email.getText()
												.toString());
										String dostr = "www.ituji.cn/"
												+ domain.getText().toString();
										if (emailtrue) {
											ok.setBackgroundResource(R.drawable.btn_yellow_hover);
											Map<String, String> paramsMap = new HashMap<String, String>();
											paramsMap.put("UID", new StringBuilder(
													String.valueOf(userinfo.uid)).toString());
											paramsMap.put("Email", email.getText()
													.toString());
											paramsMap.put("Password", pwd.getText()
													.toString());
											paramsMap.put("Domain", dostr);
											HttpFactory.request(Type.ACTIVE, paramsMap,
													ActivationView.this);
											IDialog.showDialog(ActivationView.this,
													getResources().getString(
															R.string.jihuo));
										} else {
											IDialog.shownotbenull(ActivationView.this,
													getResources().getString(
															R.string.emailwrong));
										}
									}
									
								}else{
									Toast.makeText(ActivationView.this, R.string.domianlen, Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(ActivationView.this, R.string.domianisnull, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivationView.this, R.string.pwdwrong, Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(ActivationView.this, R.string.inputrpwd, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ActivationView.this, R.string.inputpwd, Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(ActivationView.this, getResources().getString(R.string.inputemail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onFinish(boolean requestSucc, String response, String action) {
		if (requestSucc) {
			// action must be the exact name of a Type constant, or Type.valueOf throws
			// IllegalArgumentException.
			Type type = Type.valueOf(action);
			Gson gson = new Gson();
			switch (type) {
			// This replaces the global user with the parsed response. It sets the same Configs
			// values as a successful activation before opening CenterView.
			case GETPERSONINFO:
				IDialog.cancelDialog();
				UserInfo userinfos = gson.fromJson(response, UserInfo.class);
				Configs.sysuser = userinfos;
				Configs.from = 1;
				Configs.currentlayout = 3;
				Intent intent = new Intent(ActivationView.this, CenterView.class);
				startActivity(intent);
				finish();
				break;

			case ACTIVE:
				Result result = gson.fromJson(response, Result.class);
				if (result.ret == 1) { // 激活功能成功解析
					Toast.makeText(ActivationView.this, R.string.jihuosuccess,
							Toast.LENGTH_SHORT).show();
					Configs.from = 1;
					Configs.currentlayout = 3;
					Intent intent1 = new Intent(ActivationView.this,
							CenterView.class);
					startActivity(intent1);
					finish();
				} else {
					IDialog.cancelDialog();
					// The server's own message is shown as it is.
					Toast.makeText(ActivationView.this, result.message,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SKIP: // 跳转解析
				Result skipResult = gson.fromJson(response, Result.class);
				if (skipResult.ret == 1) { // 跳转成功
					Map<String, String> paramsMap = new HashMap<String, String>();
					// Requests the attention list with Num set to "10".
					paramsMap.put("Num", "10");
					HttpFactory.request(Type.ATTENTION, paramsMap,
							ActivationView.this);
				} else {
					IDialog.cancelDialog();
					Toast.makeText(ActivationView.this, R.string.operatefail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case ATTENTION:
				IDialog.cancelDialog();
				RecommandInfo recommandinfo = gson.fromJson(response,
						RecommandInfo.class);
				Intent intents = new Intent(ActivationView.this,
						RecommendView.class);
				Bundle bundle = new Bundle();
				// The parsed RecommandInfo travels to RecommendView inside the bundle under the
				// key "recommandinfo".
				bundle.putSerializable("recommandinfo", recommandinfo);
				intents.putExtras(bundle);
				startActivity(intents);
				finish();
				break;
			default:
				break;
			}
		} else {
			// Any request that fails at the network level closes the wait dialog and shows the
			// same network error, whatever its type.
			IDialog.cancelDialog();
			Toast.makeText(ActivationView.this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}

	}
}
