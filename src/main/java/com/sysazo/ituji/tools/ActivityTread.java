/*
 * Fetches activity records from the server on its own thread, sending the last known timestamp as
 * a query parameter, and parses the JSON reply with Gson into a HuoDongInfo. When the reply holds
 * at least one HouDong, the reply's timeStamp is saved under "activitytime" in the "data"
 * preferences and each record is passed to DBHelper.insertActivity in list order. getnewsCount
 * does not depend on run and reads an integer "Count" field from a JSON string.
 */
package com.sysazo.ituji.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.domain.HuoDongInfo;
import com.sysazo.ituji.sql.DBHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.sysazo.ituji.network.HttpRequest;

public class ActivityTread extends Thread {
	private Context context;
	private String data;
	HttpURLConnection con;
	private DBHelper db;

	public ActivityTread(Context context, String data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public void run() {

		String urlpath = null;
		// A null timestamp sends the parameter with an empty value. Otherwise the one-argument
		// URLEncoder.encode escapes it using the platform default charset.
		if (data == null)
			urlpath = "http://api.tripdiary.example/servlet/Activity?TimeStamp=";
		else
			urlpath = "http://api.tripdiary.example/servlet/Activity?TimeStamp=" + URLEncoder.encode(data);
		StringBuffer resultData = new StringBuffer();
		try {
			URL url = new URL(HttpRequest.server(urlpath));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestMethod("GET");
			con.connect();
			int code = con.getResponseCode();
			// Any status other than 200 ends the thread with nothing stored.
			if (code == 200) {
				BufferedReader buffered = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String readData;
				while ((readData = buffered.readLine()) != null) {
					resultData.append(readData);
				}
				String respond = resultData.toString();
				Gson gson = new Gson();
				HuoDongInfo activityInfo = gson.fromJson(respond, HuoDongInfo.class);
				if (activityInfo != null && activityInfo.huodongs.size() > 0) {
					SharedPreferences share = context.getSharedPreferences("data", 0);
					SharedPreferences.Editor times = share.edit();
					// The timestamp is committed before the inserts, so it is already saved if an
					// insert later throws.
					times.putString("activitytime", activityInfo.timeStamp);
					times.commit();
					db = new DBHelper(context);
					db.getInstance();
					int l = activityInfo.huodongs.size();
					for (int i = 0; i < l; i++) {
						HouDong activity = activityInfo.huodongs.get(i);
						db.insertActivity(activity);
					}
				}
			}

		} catch (Exception ex) {
			// Every failure here, whether network, parse or database, is printed and swallowed,
			// and run returns normally.
			ex.printStackTrace();
		}
		super.run();
	}

	public int getnewsCount(String jsonString) {
		int newcount = 0;
		try {

			JSONObject json = new JSONObject(jsonString);
			// An absent or JSON-null "Count", or unparseable input, yields 0.
			if (!json.isNull("Count")) {
				newcount = json.getInt("Count");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return newcount;
	}

}
