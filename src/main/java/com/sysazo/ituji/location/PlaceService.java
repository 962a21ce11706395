/*
 * Reverse-geocodes one Location on its own thread. run builds a latlng query, httpConnection
 * fetches the JSON into datas, getLocation parses it into a PlaceBean, and sendMessage reports the
 * outcome as a broadcast limited to this app's package and through an optional PlaceListener. A
 * null location, a non-200 response, an unparseable body and any exception each end in a
 * FAIL_ACTION call to sendMessage, which also clears the static isRunning flag. Set the listener
 * before start() so it is in place when the result arrives.
 */
package com.sysazo.ituji.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.sysazo.ituji.network.HttpRequest;

public class PlaceService extends Thread {

	public static boolean isRunning = false;

	public static final String SUCCESS_ACTION = "com.sysazo.placeservice.SUCCESS_ACTION";
	public static final String FAIL_ACTION = "com.sysazo.placeservice.FAIL_ACTION";
	public static final String PLACE_INFO_KEY = "place_info";
	public static final String LOC_SERVER_2 = "http://ditu.google.cn/maps/api/geocode/json?";
	public static final String LOC_SERVER = "http://maps.google.com/maps/api/geocode/json?";
	/**
	 * Appended after the coordinates; language=zh-CN asks for Chinese-language names in the
	 * response.
	 */
	private final String POSTFIX = "&language=zh-CN&sensor=true";

	/**
	 * Key and type names read from the geocoding JSON response.
	 */
	private final class Tag {
		public static final String long_name = "long_name";
		public static final String formatted_address = "formatted_address";
		public static final String results = "results";
		public static final String status = "status";
		public static final String country = "country";
		public static final String types = "types";
		public static final String administrative_area_level_1 = "administrative_area_level_1";
		public static final String postal_code = "postal_code";
		public static final String locality = "locality";
		public static final String address_components = "address_components";
		public static final String route = "route";
		public static final String street_number = "street_number";
		public static final String sublocality = "sublocality";
	}

	private String address;
	/**
	 * Raw response body from httpConnection; it is also the message passed to onFetchPlaceError,
	 * and stays null if no 200 response was read.
	 */
	private String datas;
	private Location location;
	private Context mContxt;
	private PlaceListener mPlaceListener;

	public PlaceService(Context context, Location location) {
		this.mContxt = context;
		this.location = location;
	}

	@Override
	public void run() {
		isRunning = true;
		if (location == null)
			sendMessage(null, FAIL_ACTION);
		else {
			try {
				// For example, latitude 31.2 and longitude 121.5 give latlng=31.2,121.5 followed
				// by POSTFIX, appended to LOC_SERVER_2.
				address = LOC_SERVER_2 + "latlng=" + location.getLatitude() + "," + location.getLongitude() + POSTFIX;
				int code = httpConnection(address);
				// httpConnection returns 1 only after an HTTP 200 whose body was read into datas;
				// -1 covers other codes and exceptions.
				if (code == 1) {
					PlaceBean info = getLocation();
					if (info != null)
						sendMessage(info, SUCCESS_ACTION);
					else
						sendMessage(null, FAIL_ACTION);
				} else {
					sendMessage(null, FAIL_ACTION);
				}
			} catch (Exception e) {
				sendMessage(null, FAIL_ACTION);
			}
			super.run();
		}
	}

	private PlaceBean getLocation() {
		// Returns null unless status is OK. The first result gives the formatted address and the
		// street number, route, sublocality, locality, first-level area and country, each found by
		// matching a component's types. A component listing several types fills every matching
		// field, and a later component overwrites an earlier one for the same type.
		PlaceBean info = new PlaceBean();
		try {
			JSONObject object = new JSONObject(datas);
			if (!object.isNull(Tag.status) && object.getString(Tag.status).equalsIgnoreCase("OK")) {
				JSONArray array = object.getJSONArray(Tag.results), arrayStreet;
				// An empty results array makes getJSONObject(0) throw, and the catch below turns
				// that into a null result.
				JSONObject objectStreet = array.getJSONObject(0);

				if (!objectStreet.isNull(Tag.formatted_address)) {
					info.setFullAddess(objectStreet.getString(Tag.formatted_address));
				}

				if (!objectStreet.isNull(Tag.address_components)) {
					arrayStreet = objectStreet.getJSONArray(Tag.address_components);
					for (int i = 0; i < arrayStreet.length(); i++) {
						JSONObject o = arrayStreet.getJSONObject(i);
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.street_number)) {
								info.setNumber(o.getString(Tag.long_name));
							}
						}
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.route)) {
								info.setStreet(o.getString(Tag.long_name));
							}
						}
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.sublocality)) {
								info.setPrefecture(o.getString(Tag.long_name));
							}
						}
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.locality)) {
								info.setCity(o.getString(Tag.long_name));
							}
						}
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.administrative_area_level_1)) {
								info.setProvince(o.getString(Tag.long_name));
							}
						}
						if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
							if (haveValue(o.getJSONArray(Tag.types), Tag.country)) {
								info.setCountry(o.getString(Tag.long_name));
							}
						}
					}
				}
				// The postal code comes from the second result, if one exists. Only its first
				// component that has both types and long_name is checked, and the loop stops there
				// whether or not that component is a postal code.
				if (array.length() > 1) {
					objectStreet = array.getJSONObject(1);
					if (!objectStreet.isNull(Tag.address_components)) {
						arrayStreet = objectStreet.getJSONArray(Tag.address_components);
						for (int i = 0; i < arrayStreet.length(); i++) {
							JSONObject o = arrayStreet.getJSONObject(i);
							if (!o.isNull(Tag.types) && !o.isNull(Tag.long_name)) {
								if (haveValue(o.getJSONArray(Tag.types), Tag.postal_code)) {
									info.setCode(o.getString(Tag.long_name));
								}
								break;
							}
						}
					}
				}

				// Coordinates come from the requested Location, not from the response.
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
			} else {
				info = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Case-insensitive membership test; entries that can't be read as strings are skipped.
	 */
	private boolean haveValue(JSONArray arr, String value) {
		for (int i = 0; i < arr.length(); i++) {
			try {
				if (arr.getString(i).equalsIgnoreCase(value)) {
					return true;
				}
			} catch (JSONException e) {

			}
		}
		return false;
	}

	/**
	 * Reads the whole body one byte at a time into a buffer that grows from 50 bytes, then decodes
	 * it with the platform default charset. The read timeout is 20 seconds.
	 */
	private int httpConnection(final String address) {
		int flag = -1;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayBuffer baf = null;
		try {
			// The address is passed through HttpRequest.server before the URL is built.
			url = new URL(HttpRequest.server(address));
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				baf = new ByteArrayBuffer(50);
				int read = 0;
				while ((read = bis.read()) != -1) {
					baf.append((byte) read);
				}
				datas = new String(baf.toByteArray());
				flag = 1;
			}
		} catch (MalformedURLException e) {
			flag = -1;
		} catch (Exception e) {
			flag = -1;
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (is != null)
					is.close();
				if (conn != null && conn.getResponseCode() == 200)
					conn.disconnect();
			} catch (IOException e) {
			}
		}
		return flag;
	}

	/**
	 * isRunning is cleared before the listener runs, so a listener that checks it sees the lookup
	 * as finished. On failure the listener gets this thread's id and datas.
	 */
	private void sendMessage(PlaceBean info, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(mContxt.getPackageName());
		if (info != null) {
			intent.putExtra(PLACE_INFO_KEY, info);
		}
		mContxt.sendBroadcast(intent);
		isRunning = false;
		if (mPlaceListener != null) {
			if (action.equals(SUCCESS_ACTION))
				mPlaceListener.onFetchPlaceSuccess(info);
			else if (action.equals(FAIL_ACTION))
				mPlaceListener.onFetchPlaceError(this.getId(), datas);
		}
	}

	public interface PlaceListener {
		public void onFetchPlaceSuccess(PlaceBean info);

		public void onFetchPlaceError(long threadId, String message);
	}

	public void setPlaceListener(PlaceListener listener) {
		this.mPlaceListener = listener;
	}

	public PlaceListener getPlaceListener() {
		return mPlaceListener;
	}

}
