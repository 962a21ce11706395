/*
 * Background thread that asks the news servlet how many new items exist for a user id and records
 * the answer. The JSON reply is mapped onto MessageInfo with Gson. A positive newscount is stored
 * under "newcount" in the private "data" preferences and shown as a notification, while zero or
 * less stores 0. After any 200 reply the uid is saved as "newuser". The notification opens
 * LoadView when Configs.tripid is null and StarttripView otherwise, and getnewsCount is a separate
 * JSON helper that run does not call.
 */
package com.sysazo.ituji.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.MessageInfo;
import com.sysazo.ituji.ui.LoadView;
import com.sysazo.ituji.ui.StarttripView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.sysazo.ituji.network.HttpRequest;

public class NewTread extends Thread {
	HttpURLConnection con;
	private Context context;
	private String data, uid;

	public NewTread(Context context, String data, String uid) {
		this.context = context;
		this.data = data;
		this.uid = uid;
	}

	@Override
	public void run() {
		String urlpath = "";
		// A null data gives an empty TimeStamp parameter; otherwise data is URL-encoded so
		// characters such as spaces or ampersands cannot break the query string.
		if (data == null) {
			urlpath = "http://api.travelapp.example/servlet/News?UID=" + uid + "&TimeStamp=";
		} else {
			urlpath = "http://api.travelapp.example/servlet/News?UID=" + uid + "&TimeStamp="
					+ URLEncoder.encode(data);
		}
		StringBuffer resultData = new StringBuffer();
		URL url;
		try {
			url = new URL(HttpRequest.server(urlpath));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestMethod("GET");
			con.connect();
			// Any other status code leaves the preferences untouched and shows nothing.
			if (con.getResponseCode() == 200) {
				BufferedReader buffered = new BufferedReader(
						new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line = null;
				// Lines are joined without separators, which does not change how the JSON parses.
				while ((line = buffered.readLine()) != null) {
					resultData.append(line);
				}
				String respond = resultData.toString();
				Gson gson = new Gson();
				MessageInfo messageinfo = gson.fromJson(respond, MessageInfo.class);
				if (messageinfo.newscount > 0) {
					SharedPreferences.Editor mesdatas;
					mesdatas = context.getSharedPreferences("data",
							Context.MODE_PRIVATE).edit();
					mesdatas.putInt("newcount", messageinfo.newscount);
					mesdatas.commit();
					if (Configs.tripid == null) {
						// The fixed id 521 makes a newer count replace the earlier notification
						// instead of adding another; the text is R.string.ni, then the count, then
						// R.string.dt, e.g. a count of 3 puts "3" between the two strings.
						NotifyManager
							.showNotify(
								context, 
								LoadView.class, 
								NotifyManager.FLAG_AUTO_CANCEL, 
								R.drawable.icon, 
								521, 
								context.getResources().getString(
										R.string.app_name), 
								context.getResources().getString(
										R.string.app_name),
								context.getResources().getString(
										R.string.ni)
									+ messageinfo.newscount
									+ context.getResources().getString(
											R.string.dt));
					} else {
						NotifyManager
							.showNotify(
								context, 
								StarttripView.class, 
								NotifyManager.FLAG_AUTO_CANCEL, 
								R.drawable.icon, 
								521, 
								context.getResources().getString(
										R.string.app_name), 
								context.getResources().getString(
										R.string.app_name),
								context.getResources().getString(
										R.string.ni)
									+ messageinfo.newscount
									+ context.getResources().getString(
											R.string.dt));
					}
				} else {
					SharedPreferences.Editor mesdatas;
					mesdatas = context.getSharedPreferences("data",
							Context.MODE_PRIVATE).edit();
					mesdatas.putInt("newcount", 0);
					mesdatas.commit();
				}
				SharedPreferences.Editor users = context.getSharedPreferences("data",
						Context.MODE_PRIVATE).edit();
				users.putString("newuser", uid);
				users.commit();
			}
		} catch (Exception e) {
			// Any failure, including a malformed reply, ends the run here, and no step after the
			// failing one is carried out.
			e.printStackTrace();  
		}
		super.run();
	}

	/**
	 * Returns the "Count" field, or 0 when it is absent, null, or the string cannot be parsed.
	 */
	public int getnewsCount(String jsonString) {
		int count = 0;
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("Count")) {
				count = json.getInt("Count");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return count;
	}

}
