// Stand-in for the QQ connect SDK's Tencent (not served by any registry): acts as an installed QQ client that signs in and
// sends each open API request to the QQ stand-in through the ituji.server setting.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sysazo.ituji.network.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is posted to the main thread, as the client's callbacks arrive there. login
 * completes with {"openid": ...}, after which the session is valid; requestAsync completes with the
 * open API's answer; story and invite complete with {"ret":0}.
 */
public class Tencent {

	private static final String OPENID = "00000000000000000000000000000001";

	private String openId = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public String getOpenId() {
		return openId;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject values = new JSONObject();
				try {
					values.put("openid", OPENID);
				} catch (JSONException e) {
				}
				openId = OPENID;
				listener.onComplete(values);
			}
		});
	}

	/** Posts the request's fields, with the session's openid, to the open API (through the ituji.server setting) on a thread of its own. */
	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod, final IRequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder("openid=" + URLEncoder.encode(String.valueOf(openId), "UTF-8"));
					for (String key : params.keySet()) {
						body.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
					}
					HttpURLConnection con = (HttpURLConnection) new URL(HttpRequest.server("https://graph.qq.com/" + graphPath)).openConnection();
					con.setRequestMethod(httpMethod);
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = con.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
					final JSONObject response = new JSONObject(in.hasNext() ? in.next() : "");
					in.close();
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onComplete(response, state);
						}
					});
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onIOException(e, state);
						}
					});
				} catch (final JSONException e) {
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onJSONException(e, state);
						}
					});
				}
			}
		}.start();
	}

	public void story(Activity activity, Bundle params, IUiListener listener) {
		completeUi(listener);
	}

	public void invite(Activity activity, Bundle params, IUiListener listener) {
		completeUi(listener);
	}

	private void completeUi(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(retZero());
			}
		});
	}

	private static JSONObject retZero() {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
		}
		return response;
	}
}
