/*
 * Runs an OAuth login in a WebView and returns the result to the calling activity. onCreate reads
 * the OAuth extra, then builds a title bar, a WebView on the network's authorization URL and a
 * centered progress bar. SNSWebViewClient checks each started URL; one carrying access_token is
 * parsed into token, and a UserInfoRequest is started with this activity as its listener. onFinish
 * parses the user and returns token, user and type with RESULT_OK. URLs containing "error", and
 * callback URLs without a token, end the login with RESULT_FAIL.
 */
package com.share.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.share.sns.bean.OAuth;
import com.share.sns.bean.RenrenUser;
import com.share.sns.bean.SNS;
import com.share.sns.bean.SinaUser;
import com.share.sns.bean.TencentUser;
import com.share.sns.bean.Token;
import com.share.sns.bean.User;
import com.share.sns.http.OnRequestListener;
import com.share.sns.http.UserInfoRequest;
import com.share.sns.util.SNSUtil;
import com.sysazo.ituji.network.HttpRequest;

/**
 * 
 * App的授权页面
 * 
 *
 */
public class SNSLoginActivity extends Activity implements OnRequestListener {

	/**
	 * Intent extra keys: OAUTH is read from the launching intent, while TOKEN, USER and SNS_TYPE
	 * are written to the result intent.
	 */
	public static final String	SNS_TYPE	= "sns_type";
	public static final String	TOKEN		= "token";
	public static final String	USER		= "user";
	public static final String	OAUTH		= "oauth";
	/**
	 * Result code for a failed login, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int		RESULT_FAIL	= 2001;
	private WebView				webView;
	private ProgressBar			progressBar;
	private RelativeLayout		mainLayout;
	private RelativeLayout.LayoutParams	params			= null;

	private SNSType				snsType		= null;
	private Token				token		= null;
	private OAuth				oauth		= null;
	private String				TAG			= "SNSLoginActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		setContentView(mainLayout);
		oauth = (OAuth) getIntent().getSerializableExtra(OAUTH);
		// Without an OAuth that carries a type there is no network to log into, so the activity
		// shows a toast and finishes without setting a result.
		if(oauth != null && oauth.getType() != null){
			snsType = oauth.getType();
			// initTitleBar must run before initWebView because the WebView is laid out below the
			// view with id 1. The progress bar is added last so it draws above the WebView.
			initTitleBar();
			initWebView();
			showProgressBar();
		}else{
			Toast.makeText(getApplicationContext(),"the oauth is null", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		progressBar = new ProgressBar(this);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(progressBar, params);
	}

	/**
	 * 初始化本视图的titl信息
	 */
	private void initTitleBar() {
		TextView topText = new TextView(this);
		// Id 1 is the anchor that the RelativeLayout.BELOW rule in initWebView refers to.
		topText.setId(1);
		topText.setText(getTitle(snsType));
		topText.setTextColor(Color.WHITE);
		topText.setTextSize(computeTopFontsize());
		topText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		topText.setBackgroundDrawable(titleImage());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, computeTopHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainLayout.addView(topText, params);
		Button toBackButton = new Button(this);
		toBackButton.setVisibility(View.GONE);
		toBackButton.setText("返回");
		toBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		// Sized from the screen and the bar: at width 480 the button is 96 px wide and 56 px high
		// (70*4/5), with a 7 px top margin. It stays GONE, so it takes no space.
		params = new RelativeLayout.LayoutParams(display.getWidth() * 1 / 5, computeTopHeight() * 4 / 5);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = computeTopHeight() / 10;
		params.leftMargin = 5;
		mainLayout.addView(toBackButton, params);
	}

	private void initWebView() {
		SNS sns = SNS.getSNS(snsType, oauth);
		if (null != sns) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// Removing all cookies keeps a session from an earlier login from being reused, so the
			// user signs in again.
			cookieManager.removeAllCookie();
			this.webView = new WebView(this);
			this.webView.loadUrl(HttpRequest.server(sns.buildAuthorizedUrl()));
			this.webView.setInitialScale(100);
			this.webView.clearCache(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setBackgroundColor(0x00000000);
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setWebViewClient(new SNSWebViewClient());
			this.webView.setWebChromeClient(new SNSWebChromeClient());
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The WebView is added only when sns is non-null; otherwise just the title bar and the
			// progress bar are shown.
			params.addRule(RelativeLayout.BELOW, 1);
			mainLayout.addView(webView, params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks a back press as cancelled before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			setResult(RESULT_CANCELED);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在Title上显示一个渐变的颜色框，颜色呈灰黑渐变并且相间一致
	 * 
	 */
	private Drawable titleImage() {
		int[] colors = new int[] { Color.parseColor("#505050"), Color.parseColor("#484848"), Color.parseColor("#404040"), Color.parseColor("#383838"), Color.parseColor("#303030"),
				Color.parseColor("#282828"), Color.parseColor("#202020"), Color.parseColor("#181818"), Color.parseColor("#101010"), Color.parseColor("#080808"), Color.parseColor("#000000") };
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		return gradientDrawable;
	}

	/**
	 * 计算Top高度
	 * 
	 */
	private int computeTopHeight() {
		int height;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Only exact widths are mapped, and any other width, such as 720, gets 120.
		// computeTopFontsize uses the same widths, so 480 gives height 70 and font 18.
		if (screenWidth == 480) {
			height = 70;
		} else if (screenWidth == 640) {
			height = 90;
		} else if (screenWidth == 320) {
			height = 50;
		} else {
			height = 120;
		}
		return height;
	}

	/**
	 * 计算字体的大小
	 * 
	 */
	private int computeTopFontsize() {
		int fontSize = 0;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (screenWidth == 480) {
			fontSize = 18;
		} else if (screenWidth == 640) {
			fontSize = 20;
		} else if (screenWidth == 320) {
			fontSize = 16;
		} else {
			fontSize = 22;
		}
		return fontSize;
	}

	private String getTitle(SNSType type) {
		String title = "账号授权";
		switch (type) {
			case SINA:
				title = "新浪微博授权";
				break;
			case TENCENT:
				title = "腾讯微博授权";
				break;
			case RENREN:
				title = "人人网授权";
				break;
			default:
				break;
		}
		return title;
	}

	/**
	 * <p>引入内部类 <b>SNSWebViewClient</b> ,对WebView的事件进行监听:监听授权地址返回的回调连接（每个SNS的回调地址都不同，但都成规律）
	 * <p>
	 * 调用内部类 <b>SNSWebChromeClient</b> ,显示授权页面浏览进度
	 * 
	 * 
	 */
	private class SNSWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself, so redirects to the callback
			// URL still reach onPageStarted.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			boolean success = url.contains("access_token");
			if (success) {
				// 验证成功的话，将url地址解析成token。同时保存token对象
				String source = url.split("#")[1];
				token = SNSUtil.parseToken(source);
				UserInfoRequest request = new UserInfoRequest(snsType,token,oauth);
				// Registering this activity as the listener brings the request's outcome back to
				// onFinish.
				request.setOnRequestListener(SNSLoginActivity.this);
				request.start();
			}
			// The three checks are independent, so each one runs for every started URL, and any
			// URL containing "error" ends with RESULT_FAIL.
			if (url.contains("error")) {
				setResult(RESULT_FAIL);
				finish();
			}
			SNS sns = SNS.getSNS(snsType, oauth);
			// Reaching the callback URL without access_token means no token was issued, so the
			// login ends with RESULT_FAIL.
			if (url.startsWith(sns.getCallBackUrl()) && !url.contains("access_token")) {
				setResult(RESULT_FAIL);
				finish();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * 浏览进度
	 * 
	 * 
	 */
	private class SNSWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar shows while the page loads and hides only when progress reaches 100.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	public void onFinish(boolean success,String respond) {
		if(success){
			Gson gson = new Gson();
			// Starts from User.getUser(snsType). Each case replaces it with the parsed response,
			// and RENREN keeps this value if parsing throws.
			User user = User.getUser(snsType);
			JsonParser parser = null;
			switch (snsType) {
				case SINA:
					user = gson.fromJson(respond,SinaUser.class);
					break;
				case TENCENT:
					parser = new JsonParser();
					JsonObject jsonObject = parser.parse(respond).getAsJsonObject();
					// The TENCENT response nests the user fields under a "data" member.
					JsonElement element = jsonObject.get("data");
					user = gson.fromJson(element, TencentUser.class);
					break;
				case RENREN:
					parser = new JsonParser();
					if(null != respond){
						try {
							// The RENREN response is a JSON array whose first element is the user.
							// The token is then rebuilt with that user's uid, keeping the access
							// token and expiry.
							JsonArray array = parser.parse(respond).getAsJsonArray();
							user = gson.fromJson(array.get(0), RenrenUser.class);
							token = new Token.Builder(token.getAccessToken(),token.getExpires()).uid(user.getUid()).build();
						} catch (Exception e) {
							// Errors are only logged, so the result still goes back with
							// RESULT_OK, the earlier token and the default user.
							Log.e(TAG,e.getMessage());
						}
					}
					break;
				default:
					break;
			}
			Intent intent = new Intent();
			intent.putExtra(TOKEN, token);
			intent.putExtra(USER, user);
			intent.putExtra(SNS_TYPE, snsType);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Log.e(getClass().getSimpleName(),"there is a error when request user info ,the error respond is:" +respond);
			setResult(RESULT_FAIL);
			finish();
		}
	}
}
