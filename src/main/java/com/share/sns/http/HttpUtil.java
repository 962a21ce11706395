package com.share.sns.http;

import android.util.Log;

import com.share.sns.util.ImageItem;
import com.share.sns.util.SNSUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import com.sysazo.ituji.network.HttpRequest;

/**
 * 分享用的POST请求。返回服务器的应答，出错时返回""（不是null），结果交给ShareResultParser解析。
 */
public final class HttpUtil {
	private static final String	TAG			= "HttpUtil";
	private static final String	BOUNDARY	= "AaB03x3";
	private static final String	END			= "\r\n";
	private static final String	TWO_HYPHENS	= "--";

	private HttpUtil() {

	}

	/**
	 * application/x-www-form-urlencoded 的POST
	 */
	public static String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(buildParams(params).getBytes("UTF-8"));
			os.flush();
			os.close();
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * multipart/form-data 的POST：params中的每一项作为文本，图片作为文件。
	 * kind 0 新浪、1 腾讯：图片放在"pic"中（params里的"pic"是它的文件名，不再作为文本发送）；
	 * kind 2 人人网：图片放在"upload"中。
	 */
	public static String doPost(String url, Map<String, String> params, ImageItem image, int kind) {
		String fileField = kind == 2 ? "upload" : "pic";
		HttpURLConnection conn = null;
		try {
			byte[] data = image.getData();
			conn = openPost(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			OutputStream os = conn.getOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey().equals(fileField))
					continue;
				StringBuilder part = new StringBuilder();
				part.append(TWO_HYPHENS + BOUNDARY + END);
				part.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + END);
				part.append(END);
				part.append(entry.getValue() + END);
				os.write(part.toString().getBytes("UTF-8"));
			}
			StringBuilder head = new StringBuilder();
			head.append(TWO_HYPHENS + BOUNDARY + END);
			head.append("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + image.getName() + "\"" + END);
			head.append("Content-Type: " + image.getContentType() + END);
			head.append(END);
			os.write(head.toString().getBytes("UTF-8"));
			os.write(data);
			os.write((END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + END).getBytes("UTF-8"));
			os.flush();
			os.close();
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection openPost(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpRequest.server(url)).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "Android");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(300000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 读出应答。出错的应答（如新浪的400）也带有error_code，所以同样读出。
	 */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * 拼装参数，如"a=1&b=%E4%B8%AD"
	 */
	private static String buildParams(Map<String, String> params) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (b.length() > 0)
				b.append("&");
			b.append(entry.getKey() + "=" + SNSUtil.encode(entry.getValue()));
		}
		return b.toString();
	}
}
