/*
 * Polls the TelephonyManager for the current GSM cell and asks the server to resolve its cell ID,
 * area code, operator type and operator codes to a place. The first successful answer fills the
 * static Configs fields, sets "removefirst" in the "data" preferences, stores a locus point for
 * the current trip and sends SUCCESS (555) to the caller's handler. The loop ends after a success,
 * after a failed lookup, when the cell is not GSM, when Configs.cell is already nonzero, or when
 * stopthread interrupts it.
 */
package com.sysazo.ituji.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.sysazo.ituji.domain.Address;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.sql.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.DOMException;
import com.sysazo.ituji.network.HttpRequest;

public class CellIDThread extends Thread {
	private Context context;
	private Handler handler;
	private ReadJason readjson = new ReadJason();

	private boolean haslocaton = false;
	private static final int SUCCESS = 555;

	private TelephonyManager tm;
	HttpURLConnection httpConnection;
	private DBHelper db;

	public static final String THREAD_OVER = "thread_over";

	public static final String THREAD_OVER1 = "thread_over1";

	public static final String THREAD_FAIL = "thread_fail";

	public CellIDThread(ContentResolver resolver, TelephonyManager telephonyManager, Context context, Handler handler) {
		this.context = context;
		tm = telephonyManager;
		this.handler = handler;

	}

	@Override
	public void run() {
		int res;
		// A pass that finds no cell, an empty operator, or Configs.cell 0 with lat or loc already
		// set is repeated at once, with no pause between passes.
		while (haslocaton == false && !isInterrupted()) {
			CellLocation cell = tm.getCellLocation();
			// A CDMA phone has no GSM cell to look up, so the thread ends as on a failed lookup.
			if (cell != null && !(cell instanceof GsmCellLocation)) {
				break;
			}
			GsmCellLocation location = (GsmCellLocation) cell;
			if (location == null) {
				continue;
			}
			int cid = location.getCid();
			int lac = location.getLac();

			/* operator type: 1 for mobile, 2 for unicom */
			String nop = tm.getNetworkOperator();
			String type = null;
			String nopname = tm.getNetworkOperatorName();
			nopname = nopname.toLowerCase();
			// If the operator name contains neither word, type stays null, and the request URL
			// then carries it as the text "null".
			if (nopname.indexOf("unicom") > -1) {
				type = "2";
			} else if (nopname.indexOf("mobile") > -1) {
				type = "1";
			}
			if ((nop != null) && !(nop.equals(""))) {
				/* the operator string is the country code followed by the network code */
				String mcc = nop.substring(0, 3);
				String mnc = nop.substring(3, nop.length());

				if (Configs.cell == 0) {
					if (Configs.lat == null || Configs.loc == null) {
						res = getlocation(cid, lac, type, mcc, mnc);
						// Result 1 sets haslocaton, so the loop stops after this pass. Any other
						// result ends the loop with no message to the handler.
						if (res == 1) {
							haslocaton = true;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							break;
						}
					}
				} else {
					break;
				}
			}
			continue;
		}
	}

	/**
	 * Ends the thread if it is still running: it stops polling before its next cell.
	 */
	public void stopthread() {
		if (isAlive())
			interrupt();
	}

	/**
	 * Replaces every non-overlapping match from left to right, resuming after the inserted text so
	 * that a newStr containing oldStr is not matched again. replace("aXa", "a", "aa") finds 0,
	 * then 3, and returns "aaXaa".
	 */
	public static String replace(String text, String oldStr, String newStr) {
		int oldLen = oldStr.length();
		int k = 0;
		while (k + oldLen <= text.length()) {
			k = text.indexOf(oldStr, k);
			if (k == -1)
				break;
			String head = text.substring(0, k) + newStr;
			text = head + text.substring(k + oldLen);
			// continue searching after the inserted text
			k = head.length();
		}
		return text;
	}

	private int getlocation(int cellID, int lac, String type, String mcc, String mnc) {
		int result = 0;
		InputStream is = null;
		try {
			String uploadUrl = "http://api.tripdiary.example/servlet/GetLocal?lac=" + lac + "&cellid=" + cellID + "&type=" + type + "&mcc=" + mcc + "&mnc=" + mnc;

			URL url = new URL(HttpRequest.server(uploadUrl));

			/* Open a connection to that URL. */
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setRequestProperty("Accept-Language", "zh-cn");
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();

			int code = httpConnection.getResponseCode();
			// A non-200 reply returns 0. The catch blocks keep whatever result was reached, so an
			// I/O failure after ret was found to be 1 still returns 1.
			if (code == 200) {
				is = httpConnection.getInputStream();

				byte[] b = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				while ((len = is.read(b)) != -1) {
					dos.write(b, 0, len);
				}
				byte[] data = baos.toByteArray();
				String content = new String(data, "utf-8");

				Address address = readjson.getloction(content);

				if (address.ret == 1) {

					result = 1;

					// Only a first fix, with loc and lat both unset, fills Configs. Otherwise the
					// lookup just sets Configs.cell to 1.
					if (Configs.loc == null && Configs.lat == null) {
						LocationService.DURATION = 2 * 1000;
						Configs.cell = 1;

						// loc is stored as "lon,lat,1". coordate cuts each part to 8 characters,
						// so lon "116.3974123" becomes "116.3974".
						String loc = address.lon + "," + address.lat + "," + 1;
						// lon and lat are cut to at most 8 characters, as StarttripView does.
						Configs.coordate = address.lon.substring(0, Math.min(8, address.lon.length())) + "," + address.lat.substring(0, Math.min(8, address.lat.length()));
						Configs.speed = 0;
						Configs.loc = address.lon;
						Configs.lat = address.lat;
						// stime counts tenths of a second, not milliseconds.
						Configs.stime = System.currentTimeMillis() / 100;
						// The three address parts are joined with no separator.
						Configs.locstr = address.b_area + address.s_area + address.address;
						Configs.startlocstr = address.b_area + address.s_area + address.address;
						Configs.gpsprovider = 1;
						SharedPreferences share = context.getSharedPreferences("data", 0);
						SharedPreferences.Editor sharedata = share.edit();
						sharedata.putInt("removefirst", 1);
						sharedata.commit();

						db = new DBHelper(context);
						db.getInstance();
						// The locus table name is "T" followed by the trip id.
						db.insertTripLocus("T" + Configs.tripid, Configs.tripid, loc, getcreatetime());
					} else {
						Configs.cell = 1;
					}
				} else {
					result = 0;
					Configs.cell = 0;
				}

			}
		} catch (MalformedURLException e1) {
			// return the result reached so far
		} catch (IOException e2) {
			// return the result reached so far
		} catch (DOMException e3) {
			// return the result reached so far
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			// httpConnection is a field and is cleared here, so the next request starts from null.
			if (null != httpConnection) {
				httpConnection.disconnect();
				httpConnection = null;
			}
		}
		return result;
	}

	private String getcreatetime() {
		// The result is 24-hour local time in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String currentTime = formatter.format(curDate);
		return currentTime;
	}

}
