/*
 * Binds an email and password to the signed-in account, then refreshes the profile and opens
 * CenterView; a second button fetches recommendations and opens RecommendView instead. Every
 * request goes through HttpFactory with this activity as the callback. onFinish picks its branch
 * by turning the thread name into a Type. The binding path chains BUNDLES and then GETPERSONINFO,
 * keeping one progress dialog open across both, and sends the uid of the user copied from
 * Configs.sysuser in onCreate.
 */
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

public class BunlesView extends Activity implements HttpCallback {
	private EditText email;
	private EditText pwd;
	private Button ok;
	private Button s1;

	/**
	 * Copy of Configs.sysuser taken in onCreate, left null when no user is set; its uid is what
	 * BUNDLES and GETPERSONINFO send.
	 */
	private UserInfo userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window features requested
		// after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bunles);
		email = (EditText) this.findViewById(R.id.email);
		pwd = (EditText) this.findViewById(R.id.pwd);
		ok = (Button) this.findViewById(R.id.ok);
		s1 = (Button) this.findViewById(R.id.s1);

		ok.setOnClickListener(oklistener);

		s1.setOnClickListener(nextlistener);

		if (Configs.sysuser != null) {
			userinfo = Configs.sysuser;
		}
	}

	/**
	 * Sends an ATTENTION request with Num set to 10; the ATTENTION branch of onFinish handles the
	 * reply.
	 */
	private View.OnClickListener nextlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Num", "10");
			HttpFactory.request(Type.ATTENTION, paramsMap, BunlesView.this);
		}
	};

	private View.OnClickListener oklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: empty email, then empty password, then address format. Each
			// failure shows a dialog and sends nothing.
			if (email.getText().toString().equals("")
					|| email.getText().toString() == null) {
				IDialog.shownotbenull(BunlesView.this, getResources()
						.getString(R.string.inputemail));
			} else if (pwd.getText().toString().equals("")
					|| pwd.getText().toString() == null) {
				IDialog.shownotbenull(BunlesView.this, getResources()
						.getString(R.string.inputpwd));
			} else {
				boolean check = TimeUtil.isEmail(email.getText().toString());
				if (check) {
					ok.setBackgroundResource(R.drawable.btn_yellow_hover);

					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap
							.put("UID", userinfo.uid + "");
					paramsMap.put("Email", email.getText().toString());
					paramsMap.put("Password", pwd.getText().toString());
					HttpFactory.request(Type.BUNDLES, paramsMap,
							BunlesView.this);
					// Opened after the request is queued. IDialog.cancelDialog in onFinish closes
					// it on a network failure, on a ret other than 1, or once GETPERSONINFO
					// returns.
					IDialog.showDialog(
							BunlesView.this,
							BunlesView.this.getResources().getString(
									R.string.bunles));
				} else {
					IDialog.shownotbenull(BunlesView.this, getResources()
							.getString(R.string.emailwrong));
				}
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

	}

	/** 重载返回键，返回到ChooseView **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ChooseView and finishes this screen; returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intents = new Intent(this, ChooseView.class);
			startActivity(intents);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFinish(boolean success, String result, String threadName) {

		if (success) {
			// Type.valueOf throws IllegalArgumentException unless threadName exactly matches the
			// name of a Type constant.
			Type requestType = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (requestType) {
			case ATTENTION:
				IDialog.cancelDialog();
				RecommandInfo recommandinfo = gson.fromJson(result,
						RecommandInfo.class);

				Intent intents = new Intent(this, RecommendView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recommandinfo", recommandinfo);
				intents.putExtras(bundle);
				startActivity(intents);
				this.finish();
				
				break;
			case BUNDLES:
				Result user = gson.fromJson(result, Result.class);
				
				// A ret of 1 counts as success: the entered email is stored on Configs.sysuser and
				// GETPERSONINFO is chained with Tag 0, so the dialog stays open. Any other ret
				// closes the dialog and shows the server's message.
				if(user.ret==1){
					Configs.sysuser.email=email.getText().toString();
					Toast.makeText(this, R.string.bunlesuccess, Toast.LENGTH_SHORT).show();
					
					Map<String, String> paramsMap=new HashMap<String, String>();
					paramsMap.put("UID", userinfo.uid+"");
					paramsMap.put("Tag", "0");
					HttpFactory.request(Type.GETPERSONINFO, paramsMap, this);
				}else{
					IDialog.cancelDialog();
					Toast.makeText(this, user.message, Toast.LENGTH_SHORT).show();
				}
				
				break;
				//拉取用户信息后进入个人中心
				case GETPERSONINFO:
					IDialog.cancelDialog();
					UserInfo userinfos= gson.fromJson(result, UserInfo.class);
					// Replaces the shared user with the fresh profile and sets Configs.from to 1
					// and Configs.currentlayout to 3 before CenterView starts.
					Configs.sysuser=userinfos;
					
					Configs.from=1;
					
					Configs.currentlayout=3;
					Intent intent=new Intent(BunlesView.this, CenterView.class);
					startActivity(intent);
					finish();
					break;
			default:
				break;
			}
		} else {
			// Any failed request, whatever its type, ends here: the dialog closes and a
			// network-error toast shows, with no retry.
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}

	}
}
