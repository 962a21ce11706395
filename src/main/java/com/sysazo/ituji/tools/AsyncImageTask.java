/*
 * Downloads one image on whatever thread runs it and saves it in the directory set by setImageDir,
 * under the URL's last segment without its extension. It then passes the path to a handler that
 * loads it through BitmapManager into the ImageView. setImageDir must be called before run. dir is
 * joined to the name as a plain string, so it needs its own trailing separator.
 */
package com.sysazo.ituji.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageTask implements Runnable {
	private String url;
	private ImageView imageView;
	private String path;

	public AsyncImageTask(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void run() {
		Message message;
		boolean result = this.saveImage();
		if (result) {
			// Only SUCCE carries the path. FAIL falls to the handler's default branch and leaves
			// the view unchanged.
			message = handler.obtainMessage(SUCCE, (String) path);
		} else {
			message = handler.obtainMessage(FAIL, null);
		}
		handler.sendMessage(message);
	}

	private String dir;

	public void setImageDir(String imageDir) {
		dir = imageDir;
	}

	public String getImageDir() {
		return dir;
	}

	@SuppressWarnings("unused")
	final String tag = "AsyncImageTask";

	private final int SUCCE = 1;

	private final int FAIL = 2;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCE:
				handleImage(msg);
				break;
			default:
				break;
			}
		}
	};

	private void handleImage(Message msg) {
		String p = (String) msg.obj;
		if (p != null) {
			// p only decides whether to load. The field path was set by saveImage before the
			// message was sent and holds the same value.
			BitmapManager.getInstance().putBitmap(path, 1);
			Bitmap bitmap = BitmapManager.getInstance().getBitmap(path);
			imageView.setImageBitmap(bitmap);
		}
	}

	private boolean saveImage() {
		boolean flag = false;
		OutputStream out = null;
		HttpURLConnection con = null;

		try {
			URL imageUrl = new URL(url);
			con = (HttpURLConnection) imageUrl.openConnection();
			con.setReadTimeout(5000);
			con.setDoInput(true);
			con.setDoOutput(false);
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestMethod("GET");
			con.connect();

			int code = con.getResponseCode();
			// Any status other than 200 returns false and writes no file.
			if (code == 200) {
				InputStream is = con.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				path = getPath(url, dir);
				out = new FileOutputStream(path);
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				flag = true;
			}

		} catch (MalformedURLException ex) {
			flag = false;
		} catch (IOException ex) {
			flag = false;
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}

				// getResponseCode may throw here as well, and that IOException is swallowed with
				// the others.
				if (con != null && con.getResponseCode() == 200) {
					con.disconnect();
				}
			} catch (IOException ex) {
				// cleanup failures do not change the result
			}
		}

		return flag;
	}

	private String getPath(String url, String dir) {
		int indexA = url.lastIndexOf("/");
		int indexB = url.lastIndexOf(".");
		String name = "";
		// For ".../img/abc.jpg" and dir "/sd/c/" this gives "/sd/c/abc". With no '.' after the
		// last '/', the name is empty and the path is dir alone.
		if (indexA != -1 && indexB > indexA) {
			name = url.substring(indexA + 1, indexB);
		}
		return dir + name;
	}
}
