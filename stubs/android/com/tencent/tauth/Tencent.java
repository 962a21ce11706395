// Stand-in for the QQ connect SDK's Tencent (not served by any registry): acts as an installed QQ client that signs in and accepts every request.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every answer is posted to the main thread, as the client's callbacks arrive there. login
 * completes with {"openid": ...}, after which the session is valid; requestAsync, story and
 * invite complete with {"ret":0}.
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

	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener, final Object state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(retZero(), state);
			}
		});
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
