/*
 * Runs an invite-friends screen with four channels. SMS and email open compose screens that carry
 * the recommendation string resource. Sina and Tencent fetch the user's follower list. For either
 * social platform, a UserBean stored in UserManager lets a click send a GETSNS request and a
 * follower request right away and show a loading dialog. Without one, SNSLoginActivity starts
 * first, and onActivityResult stores a new UserBean and then sends the same two requests. Replies
 * come back through onFinish, which parses the follower list and opens InvitetoSinaView or
 * InvitetoQQView, or shows a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.QQData;
import com.sysazo.ituji.domain.QQUser;
import com.sysazo.ituji.domain.QQUserInfo;
import com.sysazo.ituji.domain.SNSUser;
import com.sysazo.ituji.domain.SNSUserInfo;
import com.sysazo.ituji.domain.UserBean;
import com.sysazo.ituji.network.HttpCallback;
import com.sysazo.ituji.network.HttpFactory;
import com.sysazo.ituji.network.Type;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.UserManager;
import com.share.sns.SNSLoginActivity;
import com.share.sns.SNSType;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;

import java.util.List;

public class FriendView extends Activity implements HttpCallback {
	/**
	 * Request code for the login screen; onActivityResult ignores any result that carries a
	 * different code.
	 */
	public static final int REQUEST_CODE = 2000;
	private String content;
	private String email;
	private TextView smsView, emailView, sinaView, qqView;
	private Button goback;
	/**
	 * Paging values sent as strings with follower requests: cursor 0 and count 20 ask Sina for the
	 * first page of up to 20 followers, while Tencent requests send only cursor; nothing in this
	 * class changes either value.
	 */
	private int cursor = 0;
	private int count = 20;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend);
		// Views p1 to p4 are wired to SMS, email, Sina and Tencent, in that order.
		smsView = (TextView) findViewById(R.id.p1);
		emailView = (TextView) findViewById(R.id.p2);
		sinaView = (TextView) findViewById(R.id.p3);
		qqView = (TextView) findViewById(R.id.p4);
		smsView.setOnClickListener(smsListener);
		emailView.setOnClickListener(emailListener);
		sinaView.setOnClickListener(sinaListener);
		qqView.setOnClickListener(qqListener);
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendView.this.finish();
			}
		});
	}

	private OnClickListener smsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// ACTION_VIEW with the mms-sms MIME type opens the messaging composer, and the
			// "sms_body" extra prefills it with the recommendation text.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			content = getResources().getString(R.string.tuijian);
			smsIntent.putExtra("sms_body", content);
			smsIntent.setType("vnd.android-dir/mms-sms");
			startActivity(smsIntent);

		}
	};
	private OnClickListener emailListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			email = getResources().getString(R.string.tuijian);
			// 调用系统邮件
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, email);
			it.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.addto));
			it.putExtra(Intent.EXTRA_TEXT, email);
			it.setType("message/rfc822");

			// createChooser always shows a picker titled with the inviatefriends string rather
			// than jumping to a default app.
			startActivity(Intent.createChooser(it,
					getResources().getString(R.string.inviatefriends)));
		}
	};
	private OnClickListener sinaListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A stored Sina account means the token is reused with no new login; Sina passes "1"
			// as the last GETSNS parameter where Tencent passes "2".
			if (UserManager.getInstance().getUserBean(SNSType.SINA.name()) != null) {
				UserBean weibouser = UserManager.getInstance().getUserBean(
						SNSType.SINA.name());
				HttpFactory.request(Type.GETSNS, HttpFactory.getParamSNSFriend(
						weibouser.user_id, weibouser.getToken().getAccessToken(), "1"), FriendView.this);
				HttpFactory.requestsina(Type.FOLLOWERS, HttpFactory
						.getParamSinaFriend(weibouser.user_id, weibouser.getToken()
								.getAccessToken(), count + "", cursor + ""), FriendView.this);
				// The dialog stays up until onFinish handles a follower reply or any failed
				// request.
				IDialog.showDialog(FriendView.this,
						getResources().getString(R.string.loadfriend));
			} else {
				// With no stored account, login runs for a result that comes back to
				// onActivityResult under REQUEST_CODE.
				Intent intent = new Intent(FriendView.this,
						SNSLoginActivity.class);
				intent.putExtra("oauth", FileUtils.sinaOauth);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	};
	private OnClickListener qqListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (UserManager.getInstance().getUserBean(SNSType.TENCENT.name()) != null) {
				UserBean weibouser = UserManager.getInstance().getUserBean(
						SNSType.TENCENT.name());
				HttpFactory.request(Type.GETSNS, HttpFactory.getParamSNSFriend(
						weibouser.user_id, weibouser.getToken().getAccessToken(), "2"), FriendView.this);
				// The Tencent follower request adds the token's open key and sends the cursor but
				// no page size.
				HttpFactory.requestQQ(Type.QQFOLLOWERS, HttpFactory
						.getParamQQaFriend(weibouser.user_id,
								weibouser.getToken().getAccessToken(), weibouser
										.getToken().getOpenKey(), cursor + ""), FriendView.this);
				IDialog.showDialog(FriendView.this,
						getResources().getString(R.string.loadfriend));
			} else {
				Intent intent = new Intent(FriendView.this,
						SNSLoginActivity.class);
				intent.putExtra("oauth", FileUtils.tencentOauth);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent sees each span of time the
		// screen is in front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back finishes the screen and returns true to consume the key; every other key gets
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// A cancelled login shows oauthorfail; an OK result with null data does nothing at
			// all.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Token token = (Token) data.getSerializableExtra("token");
					User user = (User) data.getSerializableExtra("user");
					SNSType type = (SNSType) data
							.getSerializableExtra("sns_type");
					// 获取到用户信息
					if (user != null) {
						UserBean userbean = new UserBean();
						userbean.setToken(token);
						userbean.user_id = user.getUid();
						userbean.nickname = user.getName().trim();
						userbean.headicon = user.getHeader().toString().trim();
						userbean.setType(type);
						userbean.location = user.getLocation();
						// Stored under the platform name, so the next click on that platform takes
						// the direct path and skips login.
						UserManager.getInstance().putUserBean(type.name(),
								userbean);
						// Sends the same pair of requests as the matching click handler, now with
						// the freshly stored token.
						if (type == SNSType.SINA) {
							HttpFactory.request(Type.GETSNS, HttpFactory
									.getParamSNSFriend(userbean.user_id, userbean
											.getToken().getAccessToken(), "1"), this);
							HttpFactory.requestsina(
									Type.FOLLOWERS,
									HttpFactory.getParamSinaFriend(userbean.user_id,
											userbean.getToken().getAccessToken(),
											count + "", cursor + ""), this);
							IDialog.showDialog(this, getResources().getString(
									R.string.loadfriend));
						}

						if (type == SNSType.TENCENT) {
							HttpFactory.request(Type.GETSNS, HttpFactory
									.getParamSNSFriend(userbean.user_id, userbean
											.getToken().getAccessToken(), "2"), this);
							HttpFactory
									.requestQQ(
											Type.QQFOLLOWERS,
											HttpFactory.getParamQQaFriend(
													userbean.user_id, userbean
															.getToken()
															.getAccessToken(),
													userbean.getToken()
															.getOpenKey(), cursor
															+ ""), this);
							IDialog.showDialog(this, getResources().getString(
									R.string.loadfriend));
						}

					} else {
						Toast.makeText(getApplicationContext(),
								R.string.oauthorfail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.oauthorfail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFinish(boolean flag, String content, String type) {
		if (flag) {
			// The type string must be the exact name of a Type constant, or valueOf throws.
			Type mtype = Type.valueOf(type);
			Gson gson = new Gson();
			switch (mtype) {
			// GETSNS and SNSLOGIN replies are accepted but ignored; only follower replies change
			// the screen.
			case GETSNS:
				break;
			case FOLLOWERS:
				IDialog.cancelDialog();
				SNSUserInfo snsuserinfo = gson.fromJson(content,
						SNSUserInfo.class);
				List<SNSUser> temptrip1 = snsuserinfo.users;
				// A null or empty users list shows nofriend; otherwise the whole SNSUserInfo is
				// passed on with "from" set to 1.
				if (temptrip1 == null || temptrip1.size() <= 0) {
					Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT)
							.show();
				}else{
					Intent intents = new Intent(FriendView.this,InvitetoSinaView.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("snsuserinfo", snsuserinfo);
					bundle.putInt("from", 1);
					intents.putExtras(bundle);
					startActivity(intents);
				}

				break;
			case SNSLOGIN:
				break;
			case QQFOLLOWERS:
				IDialog.cancelDialog();
		
				// Drops the first six characters and the last one before parsing: a 20-character
				// reply keeps characters 6 to 18. A reply shorter than seven characters makes
				// substring throw.
				String json=content.substring(6, content.length()-1);
				QQData data = gson.fromJson(json, QQData.class);
				// Success needs ret equal to 0, a non-null data block and a non-empty users list;
				// every other case shows nofriend.
				if(data.ret==0){
					if (data.data==null) {
							//没有好友
						Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT)
						.show();
					}else {
						QQUserInfo qqusersinfo = data.data;
						List<QQUser> qqusers = qqusersinfo.users;
						if (qqusers == null || qqusers.size() <= 0) {
								//没有好友
							Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT)
							.show();
						}else{
							// Mirrors the Sina path, passing QQUserInfo under "qqusersinfo" with
							// "from" set to 2.
							Intent intents = new Intent(FriendView.this,InvitetoQQView.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("qqusersinfo", qqusersinfo);
							bundle.putInt("from", 2);
							intents.putExtras(bundle);
							startActivity(intents);
						}
					}
				}else {
					Toast.makeText(this, R.string.nofriend, Toast.LENGTH_SHORT)
							.show();
				}
				
			
				break;
			default:
				break;
			}
		} else {
			// 服务端无返回或服务端错误
			IDialog.cancelDialog();
			// Any failed request, follower or not, closes the dialog and shows neterr.
			Toast.makeText(this, R.string.neterr, Toast.LENGTH_SHORT).show();
		}

	}
}
