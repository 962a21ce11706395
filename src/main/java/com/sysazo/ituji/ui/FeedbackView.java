/*
 * Shows a feedback form and sends its text, phone and email to a server, closing the screen once
 * the server accepts it. A submit click checks the text, builds the request parameters and hands
 * them to HttpFactory with this activity as the callback, then shows a progress dialog. The reply
 * comes back through onFinish, which closes the dialog and shows a toast.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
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
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FeedbackView extends Activity implements HttpCallback{
	private View.OnClickListener summbitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String t1 = content.getText().toString().trim();
			// Text that is empty after trimming, or is the literal word "null", shows a hint toast
			// and sends nothing.
			if (t1 == null || t1.equals("null") || t1.equals("")) {
				Toast.makeText(FeedbackView.this, R.string.feedbacktext,
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				Map<String, String> paramsMap=new HashMap<String, String>();
				paramsMap.put("context", t1);
				paramsMap.put("phoneNum", phone.getText().toString());
				paramsMap.put("email", email.getText().toString());
				paramsMap.put("channel", "1");
				// Only the device model is URL-encoded here; if encoding throws, the catch below
				// skips both the request and the dialog.
				paramsMap.put("device", URLEncoder.encode(device,"utf-8"));
				HttpFactory.request(Type.FEEDBACK, paramsMap, FeedbackView.this);
				// The dialog opens after the request starts, and each branch of onFinish closes
				// it.
				IDialog.showDialog(FeedbackView.this, getResources()
						.getString(R.string.feedbacking));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				
			}
		}
	};

	private EditText phone, email, content;
	private Button summbit, goback;
	private String device;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		summbit = (Button) findViewById(R.id.fabiao);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		content = (EditText) findViewById(R.id.content);
		device = android.os.Build.MODEL;
		summbit.setOnClickListener(summbitListener);
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackView.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics calls are paired: onResume here matches the onPause call in onPause.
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
		// Back finishes the screen and returns true, so the event goes no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FeedbackView.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFinish(boolean isSuccess, String responseString, String tag) {
		if(isSuccess){
			IDialog.cancelDialog();
			// valueOf requires the tag to be the exact name of a Type constant, or it throws.
			Type type = Type.valueOf(tag);
			Gson gson = new Gson();
			switch(type){
			case FEEDBACK:
				Result r = gson.fromJson(responseString, Result.class);
				// Only ret 1 closes the screen; any other value keeps the form filled in so the
				// user can resend.
				if (r.ret == 1) {
					Toast.makeText(this, R.string.feedbackths,
							Toast.LENGTH_SHORT).show();
					this.finish();
				} else {
					Toast.makeText(this, R.string.feedbackfail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}else{
			IDialog.cancelDialog();
			Toast.makeText(this,R.string.neterr, Toast.LENGTH_SHORT).show();
		}
	}
}
