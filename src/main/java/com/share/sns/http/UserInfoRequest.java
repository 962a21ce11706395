/*
 * Requests user information from the network selected by SNSType on its own thread and passes the
 * raw response text to an OnRequestListener. The constructor creates the Handler. start() runs
 * preRequest, which fills paramsMap, url and isPost for that network, then doRequest, which reads
 * those fields, sends a GET or POST and posts the body with a success flag to HttpHandler. The
 * listener should be set before the response arrives, and cancel clears it.
 */
package com.share.sns.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.share.sns.SNSType;
import com.share.sns.bean.OAuth;
import com.share.sns.bean.SNS;
import com.share.sns.bean.Token;
import com.share.sns.util.SNSUtil;
import com.sysazo.ituji.network.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserInfoRequest extends Thread {
	/**
	 * Codes for Message.what only, not HTTP statuses; HttpHandler treats HTTP_OK as success and
	 * anything else as failure.
	 */
	private static final int	HTTP_OK		= 100;
	private static final int	HTTP_FAIL	= 101;

	private SNSType				snsType		= null;
	private Token				token		= null;
	private HttpHandler			httpHandler	= null;
	private String				url			= null;
	private Map<String, String>	paramsMap	= null;
	private boolean				isPost		= false;
	private OAuth				oauth		= null;

	private OnRequestListener	onRequestListener	= null;

	/**
	 * Bound to the looper of the thread that constructs the request, so onFinish runs there. The
	 * listener is read at delivery, so cancelling first drops the result.
	 */
	private class HttpHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (onRequestListener != null) {
				try {
					String data = msg.obj.toString();
					boolean isSucc = msg.what == HTTP_OK;
					onRequestListener.onFinish(isSucc, data);
				} catch (Exception e) {
					Log.e("handlmessage", e.getMessage());
				}
			}
		}
	}

	public UserInfoRequest(SNSType snsType, Token token, OAuth oauth) {
		this.snsType = snsType;
		this.token = token;
		this.oauth = oauth;
		httpHandler = new HttpHandler();
	}

	/**
	 * With a null token nothing is sent and the listener is never called.
	 */
	public void run() {
		if (token != null) {
			preRequest();
			doRequest();
		}
	}

	private void preRequest() {
		paramsMap = new HashMap<String, String>();
		SNS sns = SNS.getSNS(snsType, oauth);

		// Sina and Tencent use a GET query, Renren a POST body; any other type sends no
		// parameters.
		switch (snsType) {
			case SINA:
				paramsMap.put("source", sns.getAppKey());
				paramsMap.put("access_token", token.getAccessToken());
				paramsMap.put("uid", token.getUid());
				break;

			case TENCENT:
				paramsMap.put("format", "json");
				paramsMap.put("scope", "all");
				paramsMap.put("oauth_version", "2.a");
				paramsMap.put("clientip", "127.0.0.1");
				paramsMap.put("openid", token.getUid());
				paramsMap.put("openkey", token.getOpenKey());
				paramsMap.put("oauth_consumer_key", sns.getAppKey());
				paramsMap.put("access_token", token.getAccessToken());
				break;

			case RENREN:
				isPost = true;
				paramsMap.put("v", "1.0");
				paramsMap.put("method", "users.getInfo");
				paramsMap.put("access_token", token.getAccessToken());
				// The signature is taken while the map holds only v, method and access_token, so
				// entries added after this line are not covered by it.
				paramsMap.put("sig", SNSUtil.makeRenrenSig(paramsMap, sns.getAppSecret()));
				break;
		}

		url = sns.getUserInfoUrl();
	}

	private void doRequest() {
		HttpURLConnection conn = null;
		StringBuffer resultData = null;
		BufferedReader buffered = null;
		OutputStream os = null;
		boolean isSuccess = false;

		try {
			resultData = new StringBuffer();
			String line = null;

			// url is changed in place; an empty but non-null map still leaves a trailing '?'.
			if (!isPost) {
				if (!url.endsWith("?") && paramsMap != null)
					url = url + "?";
				url = url + buildParams(paramsMap);
			}

			conn = (HttpURLConnection) new URL(HttpRequest.server(url)).openConnection();

			conn.setRequestMethod(isPost ? "POST" : "GET");
			conn.setRequestProperty("User-Agent", "Android");
			conn.setConnectTimeout(20000);// 设置连接超时时间
			conn.setReadTimeout(300000);
			conn.setDoInput(true);
			conn.setDoOutput(isPost);
			conn.connect();

			if (isPost) {
				os = conn.getOutputStream();
				os.write(buildParams(paramsMap).getBytes("UTF8"));
				os.flush();
				os.close();
			}

			// Other statuses leave isSuccess false with an empty body, so the listener gets false
			// and an empty string; caught I/O errors pass their message text instead.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				buffered = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF8"));
				while ((line = buffered.readLine()) != null)
					resultData.append(line);
				isSuccess = true;
			}
		} catch (MalformedURLException e) {
			resultData.append(e.toString());
		} catch (UnsupportedEncodingException e) {
			resultData.append(e.toString());
		} catch (IOException e) {
			resultData.append(e.toString());
		} finally {
			if (buffered != null) {
				try {
					buffered.close();
				} catch (IOException e) {
					resultData.append(e.toString());
				}
			}
			if (conn != null)
				conn.disconnect();
		}

		String respond = resultData.toString();
		Message msg = new Message();
		msg.obj = respond;
		msg.what = isSuccess ? HTTP_OK : HTTP_FAIL;
		httpHandler.sendMessage(msg);
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// Only detaches the listener; the thread keeps running and its result is still posted,
		// then ignored.
		if (onRequestListener != null)
			onRequestListener = null;
	}

	public OnRequestListener getOnRequestListener() {
		return onRequestListener;
	}

	public void setOnRequestListener(OnRequestListener onRequestListener) {
		this.onRequestListener = onRequestListener;
	}

	/**
	 * 请求参数的拼装
	 */
	private String buildParams(Map<String, String> params) {
		// Gives name=encoded value pairs joined by '&' in unspecified HashMap order, e.g.
		// a=enc(x)&b=enc(y), with the final '&' cut off by substring; names are not encoded.
		if (params == null || params.size() == 0)
			return "";

		String name = null, value = null;
		StringBuilder b = new StringBuilder();
		Set<String> keys = params.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			name = it.next();
			value = params.get(name);
			b.append(name + "=" + SNSUtil.encode(value) + "&");
		}
		return b.toString().substring(0, b.toString().length() - 1);
	}
}
