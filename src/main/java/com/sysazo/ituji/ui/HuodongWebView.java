package com.sysazo.ituji.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclick.android.MobclickAgent;
import com.sysazo.ituji.R;

/**
 * 活动详情网页, opened from HuodongDetailView with the page address under the extra "url".
 */
public class HuodongWebView extends Activity{
	private WebView webview;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gonggaoweb);
		webview = (WebView) findViewById(R.id.webview);
		// Links open inside this view instead of in a browser.
		webview.setWebViewClient(new WebViewClient());
		Bundle extras = this.getIntent().getExtras();
		if (extras != null && extras.getString("url") != null) {
			webview.loadUrl(extras.getString("url"));
		}
	}

	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
}
