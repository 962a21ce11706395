/*
 * Lets the user post a prefilled invitation to one social network (type 1, 2 or 3) on behalf of a
 * passed-in user, with a live character counter. onCreate reads the type, the nickname and the
 * UserBean from the intent, fills the text box and builds the wait dialog. The text watcher keeps
 * overLength current, and the send listener reads it to decide between a warning and a send. A
 * background thread sends the post and passes its result code to sharehandler, which closes the
 * dialog and reports the outcome.
 */
package com.sysazo.ituji.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.tools.FileUtils;
import com.share.Share4SNS;
import com.share.ShareFactory;
import com.share.sns.ShareCode;

public class InviteFriendsView extends Activity{
	private int type = 0;
	private UserBean userbean;
	
	private TextView snsname;
	private TextView add;
	private EditText content;
	private Button detail;
	private Button send;
	private ImageView snsimg;
	private ImageView tripimg;
	
	private String nickname;
	
	private AlertDialog waitDialog;

	/**
	 * Message codes that the send thread posts to sharehandler, one for each ShareCode outcome.
	 */
	final int SUCCESS = 1;
	final int REPEAT = 2;
	final int FAIL = 3;
	/**
	 * Number of characters past the limit, written by the text watcher and read by the send
	 * listener; 0 means the post may be sent.
	 */
	int overLength = 0;
	/**
	 * Allowance subtracted from the text length before the 140 limit is checked.
	 */
	private int urllen = 0;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sendsns);
		detail = (Button)this.findViewById(R.id.goback);
		send = (Button)this.findViewById(R.id.sendshare);
		content = (EditText)this.findViewById(R.id.keyword);
		snsimg = (ImageView)this.findViewById(R.id.simg);
		tripimg = (ImageView)this.findViewById(R.id.tripimg);
		snsname = (TextView)this.findViewById(R.id.snsname);
		add = (TextView)this.findViewById(R.id.add);
		// The watcher is attached before setText below, so the prefilled text already runs
		// afterTextChanged and sets overLength.
		content.addTextChangedListener(mTextWatcher);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type");
			nickname = bundle.getString("nickname");
			userbean = (UserBean)bundle.getSerializable("userbean");
		}
		String url = "http://apps.example";
		// The string is 19 characters long, so urllen becomes 9 and the counter turns red only
		// above 149 characters.
		urllen = url.length() -10;
		String text = "@"+nickname +" "+this.getResources().getString(R.string.tuijian);
		content.setText(text);
		content.setSelection(content.getText().length());
		add.setTextColor(Color.BLACK);
		// This resets the counter to a black plain count of the prefilled text, even though the
		// watcher may already have drawn it.
		add.setText(""+content.getText().length());
		
		
		snsname.setText(userbean.nickname);
		// type selects the network icon here; the send listener uses the same values to pick the
		// share backend.
		if(type == 1){
			snsimg.setBackgroundResource(R.drawable.sina);
		}else if(type == 2){
			snsimg.setBackgroundResource(R.drawable.share_tencent_icon);
		}else if(type == 3){
			snsimg.setBackgroundResource(R.drawable.renren);
		}
		tripimg.setVisibility(View.GONE);
		
		detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InviteFriendsView.this.finish();
			}
		});
		
		send.setOnClickListener(sendlistener);
		// The wait dialog is built once here and reused for every send; it is shown before the
		// thread starts and cancelled by sharehandler.
		waitDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = this.getLayoutInflater(); 
		View view = inflater.inflate(R.layout.wait_view, null); 
		TextView showtext = (TextView) view.findViewById(R.id.title);
		showtext.setText(this.getResources().getString(R.string.share4));
		setProgressBarVisibility(true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		waitDialog.setView(view);
	}

	protected void onResume() {
		super.onResume();
		// The analytics onResume/onPause calls are paired across the lifecycle so that each
		// visible period is recorded.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onStop() {
		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen directly and returns true, so the default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InviteFriendsView.this.finish();
			return true;
		}
			return super.onKeyDown(keyCode, event);
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = s.length();
			add.setTextColor(Color.BLACK);
			add.setText(""+len);
			overLength = 0;
			// Worked example: with urllen 9 and 155 characters, 155 - 9 - 140 = 6, so the counter
			// shows "-6" in red and overLength is 6.
			if((len - urllen) > 140){
				 overLength = len - urllen - 140;
				 add.setTextColor(Color.RED);
				 add.setText("-"+overLength);
			}
		}
	};
	
	private OnClickListener sendlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Empty text gives a toast instead; over-long text gives a warning dialog and nothing
			// is sent.
			if(content.getText() != null && !content.getText().toString().equals("")){ 
				if(overLength > 0){
					AlertDialog.Builder closeApplication = new AlertDialog.Builder(
							InviteFriendsView.this);
					closeApplication.setTitle(R.string.tishi);
					closeApplication.setMessage(R.string.share5);
					closeApplication.setNegativeButton(R.string.confirm, null);
					closeApplication.show();
				}else{
					MobclickAgent.onEvent(InviteFriendsView.this, "FawardTrip");
					waitDialog.show();
					Share4SNS share = null;
					if(type == 1){
						share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
					}else if(type == 2){
						share = ShareFactory.getShare4SNS(FileUtils.tencentOauth);
					}else if(type == 3){
						share = ShareFactory.getShare4SNS(FileUtils.renrenOauth);
					}
					// The final copies let the anonymous thread use the backend and a snapshot of
					// the text taken at the moment of the click.
					final Share4SNS sns = share;
					final String sendText = content.getText().toString();
					new Thread() {
						@Override
						public void run() {
							// shareText runs off the main thread. The result is posted to
							// sharehandler, which runs on the main thread.
							ShareCode code = sns.shareText(userbean.getToken(), sendText);
							if(code == ShareCode.OK){
								sharehandler.sendEmptyMessage(SUCCESS);
							}else if(code == ShareCode.REPEAT){
								sharehandler.sendEmptyMessage(REPEAT);
							}else{
								sharehandler.sendEmptyMessage(FAIL);
							}
						}
					}.start();
				}
			}else{
				Toast.makeText(InviteFriendsView.this, R.string.share6, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	final Handler sharehandler = new Handler() {	
		public void handleMessage(Message msg) {			
			// Only success closes the screen; after a repeat or a failure it stays open so the
			// user can edit the text and send again.
			if(msg.what == SUCCESS){
				waitDialog.cancel();
				Toast.makeText(InviteFriendsView.this, R.string.sharesuccess, Toast.LENGTH_SHORT).show();
				InviteFriendsView.this.finish();
			}else if(msg.what == REPEAT){
				waitDialog.cancel();
				Toast.makeText(InviteFriendsView.this, R.string.repateshare, Toast.LENGTH_SHORT).show();
			}else if(msg.what == FAIL){
				waitDialog.cancel();
				Toast.makeText(InviteFriendsView.this, R.string.sharefail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
