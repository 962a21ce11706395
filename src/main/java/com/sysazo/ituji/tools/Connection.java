/*
 * Runs one multipart POST to the server on a worker thread, chosen by temp, and reports the
 * outcome as a broadcast Intent on the given Context. With temp 1 it sends the user's profile
 * fields plus an optional head-icon image, parses the reply into a UserInfo, stores it in
 * Configs.sysuser and broadcasts REGIST. With temp 2 it sends email, UID and the image, and
 * broadcasts UPDATEICON with the returned url or FAIL. Any IOException broadcasts THREAD_FAIL, and
 * any other temp value does nothing. Callers must start() the thread and register receivers for
 * these action strings.
 */
package com.sysazo.ituji.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.sysazo.ituji.domain.Result;
import com.sysazo.ituji.domain.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import com.sysazo.ituji.network.HttpRequest;

/**
 * 
 * 网络连接的类
 **/
public class Connection extends Thread {
	/**
	 * Picks the request: 1 for the profile upload, 2 for the icon-only upload.
	 */
	private int temp;
	private ReadJason readjson = new ReadJason();
	private int type;
	private Context context;
	/**
	 * Set at the start of each branch of run and cleared in its finally block.
	 */
	HttpURLConnection httpConnection;
	private String urlpath;
	private UserInfo userinfo;
	/**
	 * Opens the head-icon content URI held in userinfo.headicon.
	 */
	private ContentResolver resolver;

	public static final String THREAD_OVER = "thread_over";
	public static final String THREAD_FAIL = "thread_fail";
	public static final String UPDATEICON = "updateicon";
	public static final String FAIL = "FAIL";
	public static final String REGIST = "REGIST";

	public Connection(String urlpath, int temp, int type, Context context,
			UserInfo userinfo, ContentResolver resolver) {
		this.urlpath = urlpath;
		this.temp = temp;
		this.type = type;
		this.context = context;
		this.userinfo = userinfo;
		this.resolver = resolver;

	}

	/**
	 * Turns each byte into two lowercase hex digits, padding values below 16 with a leading zero;
	 * for example 0x0A gives "0a" and -1 is masked to 255 and gives "ff". An empty array gives "".
	 */
	public static String encodeHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		int i;
		for (i = 0; i < bytes.length; i++) {
			if (((int) bytes[i] & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Long.toString((int) bytes[i] & 0xff, 16));
		}
		return buf.toString();
	}

	public void run() {
		if (temp == 1) {
			String headicon = "";
			if (userinfo.headicon != null) {
				headicon = userinfo.headicon.substring(
						userinfo.headicon.lastIndexOf("/") + 1,
						userinfo.headicon.length());
			}
			try {

				// Every part starts with CRLF, then a Content-Disposition line, a blank line and
				// the value, and ends with "--" plus the boundary but no CRLF; the next part
				// supplies the leading CRLF.
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "AaB03x3";

				URL url = new URL(HttpRequest.server(urlpath));
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestProperty("Host", "api.tripservice.example");
				httpConnection.setRequestProperty("Accept-Language", "zh-cn");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				httpConnection.setRequestMethod("POST");
				DataOutputStream ds = new DataOutputStream(
						httpConnection.getOutputStream());
				/*
				 * 边框
				 */
				ds.writeBytes(twoHyphens + boundary + end);
				// DataOutputStream.writeBytes keeps only the low eight bits of each char, so
				// fields that may hold non-ASCII text are written as UTF-8 bytes instead.
				ds.writeBytes("Content-Disposition:form-data;name=\"Email\"" + end);
				ds.writeBytes(end + userinfo.email.trim() + end + twoHyphens
						+ boundary);

				ds.writeBytes(end);
				// 昵称
				ds.writeBytes("Content-Disposition:form-data;name=\"NickName\""
						+ end);
				ds.writeBytes(end);
				ds.write(userinfo.nickname.trim().getBytes("UTF-8"));
				ds.writeBytes(end + twoHyphens + boundary);
				// 密码
				ds.writeBytes(end);
				ds.writeBytes("Content-Disposition:form-data;name=\"PassWord\""
						+ end);
				ds.writeBytes(end + userinfo.pwd.trim() + end + twoHyphens
						+ boundary);

				// 域名
				if (userinfo.domain != null && !userinfo.domain.equals("")) {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition:form-data;name=\"Domain\""
							+ end);
					ds.writeBytes(end);
					ds.write(userinfo.domain.trim().getBytes("UTF-8"));
					ds.writeBytes(end + twoHyphens + boundary);
				}

				// 性别
				ds.writeBytes(end);
				ds.writeBytes("Content-Disposition:form-data;name=\"Gender\""
						+ end);
				ds.writeBytes(end + userinfo.gender.trim() + end + twoHyphens
						+ boundary);

				// 居住地
				if (userinfo.location != null && !userinfo.location.equals("")) {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition:form-data;name=\"Location\""
							+ end);
					ds.writeBytes(end);
					ds.write(userinfo.location.trim().getBytes("UTF-8"));
					ds.writeBytes(end + twoHyphens + boundary);
				}

				// 自我介绍
				if (userinfo.profile != null && !userinfo.profile.equals("")) {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition:form-data;name=\"Profile\""
							+ end);
					ds.writeBytes(end);
					ds.write(userinfo.profile.trim().getBytes("UTF-8"));
					ds.writeBytes(end + twoHyphens + boundary);
				}

				// 电话
				if (userinfo.phonenum != null
						&& !userinfo.phonenum.equals("")) {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition:form-data;name=\"PhoneNum\""
							+ end);
					ds.writeBytes(end + userinfo.phonenum.trim() + end
							+ twoHyphens + boundary);
				}

				// The file part header is always written; without an icon it carries an empty
				// filename and no data.
				if (headicon != "") {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\""
							+ headicon + "\"" + end + end);
				} else {
					ds.writeBytes(end);
					ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename="
							+ end + end);
				}
				if (headicon == "") {
					// The closing boundary "--AaB03x3--" ends the body; closing the stream must
					// come before reading the response.
					ds.writeBytes(end + twoHyphens + boundary + twoHyphens
							+ end);
					ds.flush();
					ds.close();
					InputStream is = httpConnection.getInputStream();
					int ch;
					// The response is read in 1024-byte chunks into memory and decoded with the
					// platform default charset.
					byte[] bs = new byte[1024];
					ByteArrayOutputStream baoes = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baoes);
					while ((ch = is.read(bs)) != -1) {
						dos.write(bs, 0, ch);
					}
					byte[] b = baoes.toByteArray();
					String s = new String(b);
					UserInfo registuser = readjson.getregist(s);
					// The parsed user becomes the global signed-in user before REGIST is
					// broadcast, so receivers can read it.
					Configs.sysuser = registuser;
					sendIntent(REGIST, urlpath, temp, type);
					is.close();
				} else {
					String ur = userinfo.headicon;
					InputStream input = resolver.openInputStream(Uri.parse(ur
							.toString()));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (input != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A sample size of 8 decodes at one eighth of each side, so a 4000x3000
						// photo becomes 500x375 before JPEG compression at quality 70.
						opts.inSampleSize = 8;
						opts.inJustDecodeBounds = false;
						input = resolver.openInputStream(Uri.parse(ur.toString()));
						Bitmap bitmap = BitmapFactory.decodeStream(input, null,
								opts);

						if (bitmap != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

							if (baos.toByteArray() != null) {
								ds.write(baos.toByteArray());
							}
							ds.writeBytes(end + twoHyphens + boundary + twoHyphens
									+ end);
							baos.close();
							ds.flush();
							if (bitmap != null) {
								bitmap.recycle();
							}
							ds.close();
							InputStream is = httpConnection.getInputStream();
							int ch;
							byte[] bs = new byte[1024];
							ByteArrayOutputStream baoes = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baoes);
							while ((ch = is.read(bs)) != -1) {
								dos.write(bs, 0, ch);
							}
							byte[] b = baoes.toByteArray();
							String s = new String(b);
							UserInfo registuser = readjson.getregist(s);
							Configs.sysuser = registuser;
							sendIntent(REGIST, urlpath, temp, type);
							is.close();
						} else {
							// FAIL is broadcast when the image cannot be decoded, and no response
							// is read.
							sendIntent(FAIL, urlpath, temp, type);
						}
					}
				}
			} catch (ProtocolException e) {
				// Network or protocol errors give THREAD_FAIL, which receivers can tell apart from
				// a server-side FAIL.
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (IOException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} finally {
				// The connection is dropped in every case, whether the request finished, failed or
				// threw.
				if (httpConnection != null) {
					httpConnection.disconnect();
					httpConnection = null;
				}
			}
			// Thread.run only runs a target Runnable, and this constructor passes none.
			super.run();

		} else if (temp == 2) {

			String headicon = "";
			if (userinfo.headicon != null) {
				headicon = userinfo.headicon.substring(
						userinfo.headicon.lastIndexOf("/") + 1,
						userinfo.headicon.length());
			}
			try {
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "AaB03x3";

				URL url = new URL(HttpRequest.server(urlpath));
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestProperty("Host", "api.tripservice.example");
				httpConnection.setRequestProperty("Accept-Language", "zh-cn");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				httpConnection.setRequestMethod("POST");
				DataOutputStream ds = new DataOutputStream(
						httpConnection.getOutputStream());
				/*
				 * 边框
				 */
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"Email\"" + end);
				ds.writeBytes(end + userinfo.email.trim() + end + twoHyphens
						+ boundary);
				ds.writeBytes(end);
				// This upload identifies the user by email and uid only; no other profile fields
				// are sent.
				ds.writeBytes("Content-Disposition:form-data;name=\"UID\"" + end);
				ds.writeBytes(end + userinfo.uid + end + twoHyphens + boundary);

				ds.writeBytes(end);
				ds.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\""
						+ headicon + "\"" + end + end);

				String ur = userinfo.headicon;
				InputStream input = resolver.openInputStream(Uri.parse(ur
						.toString()));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (input != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 4 keeps more detail than the profile upload: 4000x3000
					// decodes to 1000x750.
					opts.inSampleSize = 4;
					input = resolver.openInputStream(Uri.parse(ur.toString()));
					Bitmap bitmap = BitmapFactory.decodeStream(input, null,
							opts);

					if (bitmap != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

						if (baos.toByteArray() != null) {
							ds.write(baos.toByteArray());
						}
						ds.writeBytes(end + twoHyphens + boundary + twoHyphens
								+ end);
						baos.close();
						ds.flush();
						if (bitmap != null) {
							bitmap.recycle();
						}
						ds.close();
						InputStream is = httpConnection.getInputStream();
						int ch;
						byte[] bs = new byte[1024];
						ByteArrayOutputStream baoes = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baoes);
						while ((ch = is.read(bs)) != -1) {
							dos.write(bs, 0, ch);
						}
						byte[] b = baoes.toByteArray();
						String s = new String(b);
						Result res = readjson.getnewuserinfo(s);
						// Only ret equal to 1 counts as success; the server's returned url is then
						// broadcast in place of the request path.
						if (res.ret == 1) {
							sendIntent(UPDATEICON, res.url, temp, type);
						} else {
							sendIntent(FAIL, urlpath, temp, type);
						}
						is.close();
					} else {
						sendIntent(FAIL, urlpath, temp, type);
					}
				}
			} catch (ProtocolException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (IOException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
					httpConnection = null;
				}
			}
			super.run();
		}
	}

	/**
	 * Puts url, temp+1 and type+1 in the extras, so receivers see values shifted by one: a temp of
	 * 1 arrives as 2.
	 */
	private void sendIntent(String action, String url, int temp, int type) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("temp", temp + 1);
		bundle.putInt("type", type + 1);
		mIntent.putExtras(bundle);
		mIntent.setAction(action);
		context.sendBroadcast(mIntent);
	}

	/**
	 * Replaces every non-overlapping occurrence of strFrom from left to right. For example, "aaa"
	 * with "a" to "b" steps i from 0 to 1 to 2 to 3 and returns "bbb". A null strFrom throws when
	 * its length is read.
	 */
	public static String replace(String strSource, String strFrom, String strTo) {
		int fromLen = strFrom.length();
		// an empty search string would never advance the loop
		if (fromLen == 0) {
			return strSource;
		}
		int i = 0;
		// The loop stops once too few characters remain after i to hold another match. With "a"
		// replaced by "aa", i jumps to 2 past the inserted text, so the result is "aa" rather than
		// an endless expansion.
		while (i + fromLen <= strSource.length()) {
			i = strSource.indexOf(strFrom, i);

			if (i == -1)
				break;

			strSource = new StringBuilder(strSource.substring(0, i))
					.append(strTo)
					.append(strSource.substring(i + fromLen, strSource.length()))
					.toString();
			// continue searching after the inserted replacement
			i += strTo.length();
		}
		return strSource;
	}
}
