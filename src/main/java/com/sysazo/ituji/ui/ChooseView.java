/*
 * Shows the signed-in user's profile from Configs.sysuser and offers three ways forward: open the
 * bundle screen, open the activation screen, or skip. Skipping is a two-step network chain: a SKIP
 * request whose success triggers an ATTENTION request, whose reply is handed to RecommendView.
 * Both requests report back through onFinish, which tells them apart by the thread name. Every
 * exit, including the back key, starts another activity and finishes this one, so this screen
 * never stays on the back stack.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.Configs;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择激活还是找绑包的
 * 
 */
public class ChooseView extends Activity implements HttpCallback {

	private Button up;
	private Button choose1;
	private Button choose2;
	private TextView nickname;// 昵称
	private ImageView sex;// 性别
	private TextView location;// 位置
	private TextView profile;// 个人简介
	private ImageView userlogo;// 用户头像
	/**
	 * Taken from Configs.sysuser in onCreate; the profile widgets and the UID sent by the skip
	 * request both read it.
	 */
	private UserInfo userinfo;// 用户信息

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose);
		userinfo = Configs.sysuser;
		choose1 = (Button) this.findViewById(R.id.choose1);
		choose2 = (Button) this.findViewById(R.id.choose2);
		up = (Button) this.findViewById(R.id.up);
		userlogo = (ImageView) this.findViewById(R.id.userlogo);
		sex = (ImageView) this.findViewById(R.id.sex);
		location = (TextView) this.findViewById(R.id.location);
		nickname = (TextView) this.findViewById(R.id.nickname);
		profile = (TextView) this.findViewById(R.id.content);
		// The widgets are filled only when a user is present, but the button listeners below are
		// attached either way.
		if (userinfo != null) {
			nickname.setText(userinfo.username);
			location.setText(userinfo.location);
			// A null profile and an empty profile both fall back to the no-introduction string.
			if (userinfo.profile == null) {
				profile.setText(this.getString(R.string.nointroduction));
			} else {
				if (userinfo.profile.equals("")) {
					profile.setText(this.getString(R.string.nointroduction));
				} else {
					profile.setText(userinfo.profile);
				}
			}
			// "m" and "f" pick the boy and girl icons, and null or empty shows the unknown icon;
			// any other value leaves the sex view's background unchanged.
			if (userinfo.gender != null) {
				if (!userinfo.gender.equals("")) {
					if (userinfo.gender.equals("m")) {
						sex.setBackgroundResource(R.drawable.boy_hover);
					} else if (userinfo.gender.equals("f")) {
						sex.setBackgroundResource(R.drawable.girl_hover);
					}
				} else {
					sex.setBackgroundResource(R.drawable.detail_unknow_hover);
				}

			} else {
				sex.setBackgroundResource(R.drawable.detail_unknow_hover);
			}

			if (userinfo.headicon != null) {
				// 用户头像
				userlogo.setImageResource(R.drawable.user_small);
				AsyncImageLoader userimgLoader = null;
				// A dot in headicon makes the last loader argument uid plus ".jpg" (uid 42 gives
				// "42.jpg"). Otherwise it is the text after the last slash, so "img/abc" gives
				// "abc".
				if (userinfo.headicon.indexOf(".") > -1) {
					userimgLoader = new AsyncImageLoader(this, userlogo,
							userinfo.headicon, 1, userinfo.uid + ".jpg");
					userimgLoader.start();
				} else {
					userimgLoader = new AsyncImageLoader(this, userlogo,
							userinfo.headicon, 1, userinfo.headicon.substring(
									userinfo.headicon.lastIndexOf("/") + 1,
									userinfo.headicon.length()));
					userimgLoader.start();
				}
			}
		}
		// The listeners are field initialisers, so they already exist when onCreate runs.
		choose1.setOnClickListener(bundlelistener);
		choose2.setOnClickListener(activationlistener);
		up.setOnClickListener(skiplistener);
	}

	private OnClickListener skiplistener = new OnClickListener() {

		// Highlights the skip button and resets the other two, then sends SKIP with the user's uid
		// as "UID". The waiting dialog stays up until onFinish cancels it.
		public void onClick(View v) {
			// 跳过 去推荐的界面
			up.setBackgroundResource(R.drawable.top_btn_1_hover);
			choose1.setBackgroundResource(R.drawable.btn_blue);
			choose2.setBackgroundResource(R.drawable.btn_yellow);
			// 跳过 请求推荐
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UID", userinfo.uid + "");
			HttpFactory.request(Type.SKIP, paramsMap, ChooseView.this);
			IDialog.showDialog(ChooseView.this, ChooseView.this.getResources()
					.getString(R.string.waits));
		}
	};
	private OnClickListener activationlistener = new OnClickListener() {

		// Opens ActivationView and finishes this screen, so back from there does not return here.
		public void onClick(View v) {
			up.setBackgroundResource(R.drawable.top_btn_1);
			choose1.setBackgroundResource(R.drawable.btn_blue);
			choose2.setBackgroundResource(R.drawable.btn_yellow_hover);
			Intent intents = new Intent(ChooseView.this, ActivationView.class);
			startActivity(intents);
			finish();
		}
	};
	private OnClickListener bundlelistener = new OnClickListener() {

		// Opens BunlesView and finishes this screen, mirroring the activation path.
		public void onClick(View v) {
			up.setBackgroundResource(R.drawable.top_btn_1);
			choose1.setBackgroundResource(R.drawable.btn_blue_hover);
			choose2.setBackgroundResource(R.drawable.btn_yellow);
			Intent intents = new Intent(ChooseView.this, BunlesView.class);
			startActivity(intents);
			finish();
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

	/**
	 * Back is consumed (returns true) and goes explicitly to CenterView instead of the previous
	 * activity; other keys take the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intents = new Intent(ChooseView.this, CenterView.class);
			startActivity(intents);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * threadName must equal a Type constant's name, since Type.valueOf throws
	 * IllegalArgumentException for anything else. On a failed request the dialog is dismissed and
	 * a network-error toast is shown.
	 */
	public void onFinish(boolean result, String respond, String threadName) {
		if (result) {
			IDialog.cancelDialog();
			Type type = Type.valueOf(threadName);
			Gson gson = new Gson();
			switch (type) {
			// 跳过
			case SKIP:
				Result skipresult = gson.fromJson(respond, Result.class);
				// ret 1 means the skip succeeded, and the chain continues by asking for 10
				// recommendations. Any other value only shows a failure toast and stays on this
				// screen.
				if (skipresult.ret == 1) {
					// 成功
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("Num", "10");
					HttpFactory.request(Type.ATTENTION, paramsMap, this);
				} else {
					Toast.makeText(this, R.string.operatefail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 推荐返回
			case ATTENTION:
				IDialog.cancelDialog();
				// The parsed recommendations travel to RecommendView as the serializable extra
				// "recommandinfo".
				RecommandInfo recommandinfo = gson.fromJson(respond,
						RecommandInfo.class);
				Intent intents = new Intent(ChooseView.this,
						RecommendView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recommandinfo", recommandinfo);
				intents.putExtras(bundle);
				startActivity(intents);
				finish();
				break;
			}
		} else {
			IDialog.cancelDialog();
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}

}
