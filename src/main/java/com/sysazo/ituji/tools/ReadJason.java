/*
 * Turns JSON reply strings into Address, UserInfo and Result objects or a bare ret code. Each
 * method copies only keys that are present and non-null, so missing fields keep the object's
 * defaults. A parse error is printed, and whatever was filled before it is returned rather than
 * null.
 */
package com.sysazo.ituji.tools;

import com.sysazo.ituji.domain.Address;
import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadJason {
	public Address getloction(String jsonString) {
		Address address = new Address();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("ret")) {
				address.ret = json.getInt("ret");
			}
			if (!json.isNull("b_area")) {
				address.b_area = json.getString("b_area");
			}
			if (!json.isNull("s_area")) {
				address.s_area = json.getString("s_area");
			}
			// The JSON key "Address" fills the lowercase address field.
			if (!json.isNull("Address")) {
				address.address = json.getString("Address");
			}
			if (!json.isNull("lon")) {
				address.lon = json.getString("lon");
			}
			if (!json.isNull("lat")) {
				address.lat = json.getString("lat");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return address;
	}

	public UserInfo getregist(String jsonString) {
		UserInfo info = new UserInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("ret")) {
				info.ret = json.getInt("ret");
			}
			if (!json.isNull("Email")) {
				info.email = json.getString("Email");
			}
			if (!json.isNull("Message")) {
				info.message = json.getString("Message");
			}
			// The JSON key "NickName" fills the username field.
			if (!json.isNull("NickName")) {
				info.username = json.getString("NickName");
			}
			if (!json.isNull("uid")) {
				info.uid = json.getString("uid");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return info;
	}
	
	public Result getnewuserinfo(String jsonString) {
		Result res = new Result();
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("ret")) {
				res.ret = json.getInt("ret");
			}
			if (!json.isNull("Message")) {
				res.message = json.getString("Message");
			}
			// The "URL" key fills url; the other keys in this reply are ignored.
			if (!json.isNull("URL")) {
				res.url = json.getString("URL");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Returns the "ret" value, or 0 when it is missing, null, non-numeric, or the string is not
	 * valid JSON, so a 0 cannot be told apart from a failed parse.
	 */
	public int uploadtrip(String jsonString)
	{
		int ret=0;
		try {
			JSONObject json = new JSONObject(jsonString);
			if (!json.isNull("ret")) {
				ret = json.getInt("ret");
			}	
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
