/*
 * Edits a user profile: a domain field filled at first with the user's uid, a free-text profile,
 * and a gender picked by tapping one of three text views. Save checks the domain, sends an
 * INFOMATION request and, when the server returns ret 1, chains an ATTENTION request for ten
 * entries. The next button skips saving and sends that ATTENTION request directly. Both requests
 * report back to onFinish, which turns the ATTENTION reply into a RecommandInfo and opens
 * RecommendView. A loading dialog is shown when a request starts and is cancelled in onFinish.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.RecommandInfo;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.Configs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own HttpCallback, so onFinish must branch on the returned type name to tell the
 * two requests apart.
 */
public class InformationView extends Activity implements HttpCallback {

	private EditText yname;
	private EditText contents;
	private TextView sex1;
	private TextView sex2;
	private TextView sex3;
	private Button ok;
	private Button nextButton;
	/**
	 * Sent as the Gender parameter; "g" matches the third option, so a save without a tap still
	 * sends a value. The listeners set "m", "f" or "g".
	 */
	private String gender = "g";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.information);

		yname = (EditText) this.findViewById(R.id.yname);
		contents = (EditText) this.findViewById(R.id.contents);
		sex1 = (TextView) this.findViewById(R.id.sex1);
		sex2 = (TextView) this.findViewById(R.id.sex2);
		sex3 = (TextView) this.findViewById(R.id.sex3);
		nextButton = (Button) findViewById(R.id.s1);
		ok = (Button) findViewById(R.id.save);
		ok.setOnClickListener(oklistener);
		sex1.setOnClickListener(sex1listener);
		sex2.setOnClickListener(sex2listener);
		sex3.setOnClickListener(sex3listener);
		nextButton.setOnClickListener(nextlistener);
		// The uid is written as text; the save listener compares against this same string to
		// decide whether the domain changed.
		yname.setText(Configs.sysuser.uid + "");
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed without closing; in this class finish() is called only after an
		// ATTENTION reply arrives.
		if (keyCode == event.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Skips the profile save and asks for ten entries; the loading dialog stays open until
	 * onFinish cancels it.
	 */
	private View.OnClickListener nextlistener = new View.OnClickListener() {
		public void onClick(View v) {

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Num", "10");
			HttpFactory.request(Type.ATTENTION, paramsMap,
					InformationView.this);
			IDialog.showDialog(InformationView.this, InformationView.this
					.getResources().getString(R.string.loading));
		}
	};

	/**
	 * Each gender listener puts the hover icon on its own view, plain icons on the other two, and
	 * records its code.
	 */
	private View.OnClickListener sex1listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(R.drawable.boy_hover);
			sex1.setCompoundDrawablesWithIntrinsicBounds(s, null, null, null);
			Drawable s1 = getResources().getDrawable(R.drawable.girl);
			sex2.setCompoundDrawablesWithIntrinsicBounds(s1, null, null, null);
			Drawable s2 = getResources().getDrawable(R.drawable.detail_unknow);
			sex3.setCompoundDrawablesWithIntrinsicBounds(s2, null, null, null);
			gender = "m";
		}
	};

	private View.OnClickListener sex2listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(R.drawable.girl_hover);
			sex2.setCompoundDrawablesWithIntrinsicBounds(s, null, null, null);
			Drawable s1 = getResources().getDrawable(R.drawable.boy);
			sex1.setCompoundDrawablesWithIntrinsicBounds(s1, null, null, null);
			Drawable s2 = getResources().getDrawable(R.drawable.detail_unknow);
			sex3.setCompoundDrawablesWithIntrinsicBounds(s2, null, null, null);
			gender = "f";
		}
	};

	private View.OnClickListener sex3listener = new View.OnClickListener() {
		public void onClick(View v) {
			Drawable s = getResources().getDrawable(
					R.drawable.detail_unknow_hover);
			sex3.setCompoundDrawablesWithIntrinsicBounds(s, null, null, null);
			Drawable s1 = getResources().getDrawable(R.drawable.boy);
			sex1.setCompoundDrawablesWithIntrinsicBounds(s1, null, null, null);
			Drawable s2 = getResources().getDrawable(R.drawable.girl);
			sex2.setCompoundDrawablesWithIntrinsicBounds(s2, null, null, null);
			gender = "g";
		}
	};

	/**
	 * Checks run in order and stop at the first failure: empty text, then length, then characters,
	 * so only a domain passing all three is sent.
	 */
	private View.OnClickListener oklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty field stops here with the domianisnull message.
			if (yname.getText().toString().equals("")
					|| yname.getText().toString() == null) {
				Toast.makeText(InformationView.this, R.string.domianisnull, Toast.LENGTH_SHORT)
						.show();
			} else if (yname.getText().toString().length() < 3
					|| yname.getText().toString().length() > 10) {
				Toast.makeText(InformationView.this, R.string.domianlen, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Any character other than a letter or digit is rejected
				String regex = "[^a-zA-Z0-9]";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(yname.getText().toString());
				// find succeeds on the first disallowed character anywhere in the text: for
				// "abc_1" it stops at "_", while "abc12" has no match and goes on.
				if (matcher.find()) {
					Toast.makeText(InformationView.this, R.string.domianchar, Toast.LENGTH_SHORT)
							.show();
				} else {

					// An unchanged domain (still the uid) is not sent
					if (yname.getText().toString()
							.equals(Configs.sysuser.uid + "")) {
						// The Domain key is left out so the server receives only email, gender and
						// profile.
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("Tag", "2");
						paramsMap.put("Email", Configs.sysuser.email);
						paramsMap.put("Gender", gender);
						paramsMap.put("Profile", contents.getText().toString());
						HttpFactory.request(Type.INFOMATION, paramsMap,
								InformationView.this);
						// This dialog stays open across the chained ATTENTION request and is
						// cancelled only in onFinish.
						IDialog.showDialog(InformationView.this, InformationView.this
								.getResources().getString(R.string.loading));
					} else {
						// Same parameters as the branch above, plus the edited Domain.
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("Tag", "2");
						paramsMap.put("Email", Configs.sysuser.email);
						paramsMap.put("Gender", gender);
						paramsMap.put("Domain", yname.getText().toString());
						paramsMap.put("Profile", contents.getText().toString());
						HttpFactory.request(Type.INFOMATION, paramsMap,
								InformationView.this);
						IDialog.showDialog(InformationView.this, InformationView.this
								.getResources().getString(R.string.loading));
					}
				}
			}
		}
	};

	@Override
	public void onFinish(boolean isSuccess, String result, String type) {
		if (isSuccess) {
			// The type string is turned back into the enum with valueOf, so it must be the exact
			// name of a Type constant.
			Type thetype = Type.valueOf(type);
			Gson gson = new Gson();
			switch (thetype) {
			// The reply is parsed as RecommandInfo, passed as the serializable extra
			// "recommandinfo", and this screen is closed once RecommendView starts.
			case ATTENTION:
				IDialog.cancelDialog();
				RecommandInfo recommandinfo = gson.fromJson(result,
						RecommandInfo.class);
				Intent intents = new Intent(InformationView.this,
						RecommendView.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recommandinfo", recommandinfo);
				intents.putExtras(bundle);
				startActivity(intents);
				finish();
				break;
			case INFOMATION:
				// A ret of 1 sends the ATTENTION request and keeps the dialog open; any other
				// value ends the flow with the editfail message.
				Result re = gson.fromJson(result, Result.class);
				if (re.ret == 1) {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("Num", "10");
					HttpFactory.request(Type.ATTENTION, paramsMap,
							InformationView.this);
				} else {
					IDialog.cancelDialog();
					Toast.makeText(InformationView.this, R.string.editfail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		} else {
			// A failure of either request closes the dialog and shows neterr, leaving the user on
			// this screen to try again.
			IDialog.cancelDialog();
			Toast.makeText(InformationView.this, R.string.neterr,
					Toast.LENGTH_SHORT).show();
		}
	}
}
