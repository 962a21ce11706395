package com.sysazo.ituji.network;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the server, run on its own thread. The reply is handed to the HttpCallback on
 * the thread that built the request (the UI thread), with the tag given here as the last
 * argument, on success and on failure alike.
 */
public class HttpRequest extends Thread {
	private String tag;
	private String url;
	private Map<String, String> params;
	private boolean post = false;
	private HttpCallback httpCallback;
	private Handler handler;
	// Read and written on the UI thread only: cancel() and the delivery both run there.
	private boolean cancel = false;
	HttpURLConnection con;

	public HttpRequest(String tag, String url, Map<String, String> params) {
		this.tag = tag;
		this.url = server(url);
		this.params = params;
		// Bound to the looper of the thread that makes the request.
		handler = new Handler();
	}

	/**
	 * The setting "ituji.server" (a Java system property such as http://127.0.0.1:8080) points every
	 * outside host that the app names at that server, keeping the URL's path; unset, the URL is kept.
	 */
	public static String server(String url) {
		String server = System.getProperty("ituji.server");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^\\w+://[^/?#]*", server);
	}

	public void setPost(boolean post) {
		this.post = post;
	}

	public void setHttpCallback(HttpCallback httpCallback) {
		this.httpCallback = httpCallback;
	}

	/**
	 * After this no callback is made, even when the reply is already on its way.
	 */
	public void cancel() {
		cancel = true;
	}

	@Override
	public void run() {
		StringBuffer resultData = new StringBuffer();
		try {
			// Every value is URL-encoded once in UTF-8, e.g. "a b" is sent as "a+b".
			StringBuffer query = new StringBuffer();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (query.length() > 0) {
						query.append("&");
					}
					query.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			if (post) {
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				// url already ends with "?".
				con = (HttpURLConnection) new URL(url + query).openConnection();
				con.setRequestMethod("GET");
			}
			con.setDoInput(true);
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.connect();
			if (post) {
				OutputStream out = con.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.flush();
				out.close();
			}
			int code = con.getResponseCode();
			if (code == 200) {
				BufferedReader buffered = new BufferedReader(new InputStreamReader(
						con.getInputStream(), "UTF-8"));
				String line = null;
				while ((line = buffered.readLine()) != null) {
					resultData.append(line);
				}
				buffered.close();
				finish(true, resultData.toString());
			} else {
				finish(false, "HTTP " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish(false, e.toString());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private void finish(final boolean success, final String respond) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancel) {
					httpCallback.onFinish(success, respond, tag);
				}
			}
		});
	}
}
