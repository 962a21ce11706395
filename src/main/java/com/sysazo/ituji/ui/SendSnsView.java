/*
 * Lets the user edit and post a share message about a trip to one of three social networks, chosen
 * by the "type" extra (1, 2 or 3), using the token from the passed UserBean. onCreate fills the
 * text with a prepared message and link, and a TextWatcher keeps a character counter and overLimit
 * current. Sending refuses while overLimit is positive; otherwise it shows a wait dialog and runs
 * the network call on a new thread. That thread only posts SUCCESS, REPEAT or FAIL to
 * sharehandler, which on the main thread closes the dialog, shows a toast and, on success only,
 * finishes the screen.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.tools.AsyncImageLoader;
import com.sysazo.ituji.tools.FileUtils;
import com.share.Share4SNS;
import com.share.ShareFactory;
import com.share.sns.ShareCode;

public class SendSnsView extends Activity {  // 分享到sns网站
	private TextView snsname; // sns用户名
	private ImageView snsimg; // sns头像
	private Button detail; // 返回按钮
	private Button send; // 分享按钮
	private AlertDialog waitDialog; // 等待提示信息
	private EditText content; // 分享的内容
	private ImageView tripimg; // 游记封面
	private TextView add; // 字数提示
	private int type = 0; // sns的类别
	private String nickname; // sns昵称
	private UserBean userbean; // 传递授权bean对象
	private Trip trip; // 分享的游记bean对象
	/**
	 * Message codes passed from the sending thread to sharehandler.
	 */
	final int SUCCESS = 1;//分享成功标识
	final int REPEAT = 2;//重复分享标识
	final int FAIL = 3;//分享失败标识
	/**
	 * Written by the text watcher and read by the send button; 0 means the text is within the
	 * limit.
	 */
	int overLimit = 0; // 超出的字数
	/**
	 * The trip link's length less 10; it is subtracted from the text length before the 140 check,
	 * so the link counts only in part.
	 */
	private int urllen =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendsns);
		detail = (Button) findViewById(R.id.goback);
		send = (Button) findViewById(R.id.sendshare);
		content = (EditText) findViewById(R.id.keyword);
		snsimg = (ImageView) findViewById(R.id.simg);
		tripimg = (ImageView) findViewById(R.id.tripimg);
		snsname = (TextView) findViewById(R.id.snsname);
		add = (TextView) findViewById(R.id.add);

		// The watcher is attached before the prefilled setText below, so it also runs on that
		// text.
		content.addTextChangedListener(mTextWatcher);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// trip, type, nickname and userbean all come from extras; without extras, type stays 0
			// and no network icon is set.
			trip = (Trip) extras.getSerializable("trip");
			type = extras.getInt("type");
			nickname = extras.getString("nickname");
			userbean = (UserBean) extras.getSerializable("userbean");
		}

		snsname.setText(nickname);
		if (type == 1) {
			snsimg.setBackgroundResource(R.drawable.sina);
		} else if (type == 2) {
			snsimg.setBackgroundResource(R.drawable.share_tencent_icon);
		} else if (type == 3) {
			snsimg.setBackgroundResource(R.drawable.renren);
		}
		if (trip != null) {
			// A null, empty or "null" cover is treated as missing, and the cover view is hidden.
			if (trip.s_DefaultImage != null
					&& !trip.s_DefaultImage.equals("")&&!trip.s_DefaultImage.equals("null")) {
				AsyncImageLoader imgLoader = new AsyncImageLoader(this, tripimg,
						trip.s_DefaultImage, 0, "small");
				imgLoader.start();
			} else {
				tripimg.setVisibility(View.GONE);
			}
			
			String lens = "http://trip.example/index.php/tripsinfo/index/trips/"+trip.tripid;
			// urllen must be set before content.setText, because the watcher runs during that call
			// and reads it.
			urllen =lens.length()-10;
			String text = getResources().getString(R.string.share1) + "@"+trip.nickname
					+ getResources().getString(R.string.share2) + trip.title
					+ "http://trip.example/index.php/tripsinfo/index/trips/"
					+ trip.tripid
					+ "@" + getResources().getString(R.string.share3);
			content.setText(text);
			// Moves the cursor to the end of the prefilled text.
			content.setSelection(content.getText().length());
			add.setTextColor(Color.BLACK);
			// The first count shows the raw length in black, replacing what the watcher showed
			// during setText.
			add.setText("" + content.getText().length());
		} else {
			tripimg.setVisibility(View.GONE);
		}

		detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendSnsView.this.finish();
			}
		});
		send.setOnClickListener(sendlistener);

		// The wait dialog is built once here and shown only on send.
		waitDialog = new AlertDialog.Builder(this).create();
		View view1 = getLayoutInflater().inflate(R.layout.wait_view, null);
		TextView showtext = (TextView) view1.findViewById(R.id.title);
		showtext.setText(getResources().getString(R.string.share4));
		this.setProgressBarVisibility(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		view1.setLayoutParams(params);
		waitDialog.setView(view1);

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


	// 显示当前字数,超过140个字符(不计链接)时以负数显示超出的字数
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable text) {
			// Example: with urllen 50 and 200 characters, 200 - 50 - 140 gives 10, so the counter
			// shows "-10" in red; at 190 characters it shows 190 in black and overLimit is 0.
			int len = text.length();

			add.setTextColor(Color.BLACK);
			add.setText("" + len);
			overLimit = 0;
			if (len-urllen > 140) {
				overLimit = len-urllen - 140;
				add.setTextColor(Color.RED);
				add.setText("-" + overLimit);
			}
		}
	};
	
	private OnClickListener sendlistener = new OnClickListener() {
        //分享文字或图片
		@Override
		public void onClick(View v) {
			if (content.getText() != null
					&& !content.getText().toString().equals("")) {
				// Over the limit, only a notice dialog with a confirm button appears and nothing
				// is sent.
				if (overLimit > 0) {
					AlertDialog.Builder closeApplication = new AlertDialog.Builder(
							SendSnsView.this);
					closeApplication.setTitle(R.string.tishi);
					closeApplication.setMessage(R.string.share5);
					closeApplication.setNegativeButton(R.string.confirm, null);
					closeApplication.show();
				} else {
					MobclickAgent.onEvent(SendSnsView.this, "FawardTrip");
					waitDialog.show();
					Share4SNS share = null;
					// The provider is chosen by type, matching the icon set in onCreate.
					if (type == 1) {
						share = ShareFactory.getShare4SNS(FileUtils.sinaOauth);
					} else if (type == 2) {
						share = ShareFactory
								.getShare4SNS(FileUtils.tencentOauth);
					} else if (type == 3) {
						share = ShareFactory
								.getShare4SNS(FileUtils.renrenOauth);
					}
					// Copied to finals on the main thread so the worker never reads the EditText.
					final Share4SNS sns = share;
					final String sendText = content.getText().toString();
					new Thread() {
						@Override
						public void run() {
							ShareCode code;
							// With a cover, an image post is made from the file under
							// FileUtils.trip named by AsyncImageLoader.cacheName; otherwise the
							// post is text only. Both use the token from userbean.
							if (trip.s_DefaultImage != null
									&& !trip.s_DefaultImage.equals("")
									&& !trip.s_DefaultImage.equals("null")) {
								// 取封面图片的文件名（不含扩展名）
								String picName = AsyncImageLoader.cacheName(trip.s_DefaultImage);
								code = sns.shareImageText(userbean.getToken(),
										sendText, FileUtils.trip
												+ picName);
							} else {
								code = sns.shareText(userbean.getToken(),
										sendText);
							}
							// The result is handed to sharehandler as SUCCESS, REPEAT, or FAIL for any other code.
							if (code == ShareCode.OK) {
								sharehandler.sendEmptyMessage(SUCCESS);
							} else if (code == ShareCode.REPEAT) {
								sharehandler.sendEmptyMessage(REPEAT);
							} else {
								sharehandler.sendEmptyMessage(FAIL);
							}
						}
					}.start();

				}
			} else {
				Toast.makeText(SendSnsView.this, R.string.share6,
						Toast.LENGTH_SHORT).show();
			}

		}
	};
    //handler处理
	final Handler sharehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field on the main thread, so handleMessage runs there
			// and can touch the dialog and toasts. On REPEAT and FAIL the screen stays open, so
			// the text can be changed and sent again.
			if (msg.what == SUCCESS) {
				waitDialog.cancel();
				Toast.makeText(SendSnsView.this, R.string.sharesuccess,
						Toast.LENGTH_SHORT).show();
				SendSnsView.this.finish();
			} else if (msg.what == REPEAT) {
				waitDialog.cancel();
				Toast.makeText(SendSnsView.this, R.string.repateshare,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == FAIL) {
				waitDialog.cancel();
				Toast.makeText(SendSnsView.this, R.string.sharefail,
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 覆盖返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
