/*
 * Downloads one image on a background thread into a local cache file. Then, on the thread its
 * handler is bound to, it loads that file through BitmapManager and either shows it or records its
 * path. temp picks the file name: 0 caches under cacheName(url) in a directory chosen by the fname
 * code, and any other value uses fname without its extension in the user directory. For temp 0 an
 * existing file is reused without a request; for other values it is deleted and fetched again.
 * handleMessage never reads which code run sent and stops only when no bitmap is returned.
 */
package com.sysazo.ituji.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sysazo.ituji.ui.MyImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader extends Thread {

	private static final int OK = 1;
	/**
	 * FAIL works out to 2 and EXIST to 3, because the shift binds tighter than the bitwise or,
	 * giving 2 | 1.
	 */
	private static final int FAIL = OK << 1;
	private static final int EXIST = OK << 1 | 1;
	private Context context;
	private String url;
	private String path = "";
	private ImageView imageView;
	private String fname = "";
	private int temp = 0;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	/**
	 * These fields are static, so the last screen size measured by any instance is shared by all
	 * of them. getScreen refreshes it before each centring.
	 */
	private static float screenWidth = 0;
	private static float screenHeight = 0;
	private MyImageView myimageView;

	private String screenpath = null;
	private String bannerpath = null;

	public AsyncImageLoader(Context context, ImageView imageView, String url, int temp, String fname) {
		this.context = context;
		this.imageView = imageView;
		this.url = url;
		this.temp = temp;
		this.fname = fname;
	}

	public AsyncImageLoader(Context context, MyImageView imageView, String url, int temp, String fname) {
		this.context = context;
		this.myimageView = imageView;
		this.url = url;
		this.temp = temp;
		this.fname = fname;
	}

	/**
	 * The name an image is cached under: the URL's last segment without its extension. For
	 * example, ".../p/abc.jpg" becomes "abc"; a segment without a '.' is used whole.
	 */
	public static String cacheName(String url) {
		int nameEnd = url.lastIndexOf(".");
		// Only a '.' after the last '/' counts. For "a.b/c", lastIndexOf(".") is 1, which is below
		// 3 + 1 = 4, so nameEnd becomes 5 and the result is "c".
		if (nameEnd < url.lastIndexOf("/") + 1) {
			nameEnd = url.length();
		}
		return url.substring(url.lastIndexOf("/") + 1, nameEnd);
	}

	@Override
	public void run() {
		String picName = "";
		// For temp 0, the file is cached under cacheName(url) in the directory chosen by fname.
		if (temp == 0) {
			picName = cacheName(url);
			// "sc" and "banner" share the screen directory, and "t" and "small" share the trip
			// directory, so one URL under either code of a pair maps to one file.
			if (fname.equals("b")) {
				path = FileUtils.detail + picName;
			} else if (fname.equals("m")) {
				path = FileUtils.moment + picName;
			} else if (fname.equals("t")) {
				path = FileUtils.trip + picName;
			} else if (fname.equals("sc")) {
				path = FileUtils.screen + picName;
				screenpath = FileUtils.screen + picName;
			} else if (fname.equals("banner")) {
				path = FileUtils.screen + picName;
				bannerpath = FileUtils.screen + picName;
			} else if (fname.equals("small")) {
				path = FileUtils.trip + picName;
			}
		} else {
			// The last '.' is cut, so "me.png" becomes "me" and "a.b.png" becomes "a.b". A name
			// without a '.' is used as given.
			if (fname.indexOf(".") > -1) {
				picName = fname.substring(0, fname.lastIndexOf("."));
				path = FileUtils.user + picName;
			} else {
				path = FileUtils.user + fname;
			}
		}

		File imageFile = new File(path);
		if (!imageFile.exists()) {
			try {

				File dirFir = null;
				// The directory follows the same codes as the path, and every other fname falls to
				// the user directory.
				if (fname.equals("b")) {
					dirFir = new File(FileUtils.detail);
				} else if (fname.equals("m")) {
					dirFir = new File(FileUtils.moment);
				} else if (fname.equals("t")) {
					dirFir = new File(FileUtils.trip);
				} else if (fname.equals("sc")) {
					dirFir = new File(FileUtils.screen);
				} else if (fname.equals("banner")) {
					dirFir = new File(FileUtils.screen);
				} else if (fname.equals("small")) {
					dirFir = new File(FileUtils.trip);
				} else {
					dirFir = new File(FileUtils.user);
				}
				if (!dirFir.exists()) {
					dirFir.mkdirs();
				}
				// The empty file is created before the request. Both catch blocks delete it, so
				// for temp 0 a failed download is not later taken as cached by the exists check.
				imageFile.createNewFile();
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream iStream = conn.getInputStream();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = iStream.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
				}
				bos.close();
				handler.sendEmptyMessage(OK);
			} catch (MalformedURLException e) {
				imageFile.delete();
				handler.sendEmptyMessage(FAIL);
			} catch (IOException e) {
				imageFile.delete();
				handler.sendEmptyMessage(FAIL);
			}
		} else {
			// For temp 0, any existing file counts as a cache hit and no request is made.
			if (temp == 0)
				handler.sendEmptyMessage(EXIST);
			else {
				// For other temp values the old file is removed and downloaded again, so a
				// replaced image under the same name is picked up.
				imageFile.delete();

				try {

					File dirFir = null;
					if (fname.equals("b")) {
						dirFir = new File(FileUtils.detail);
					} else if (fname.equals("m")) {
						dirFir = new File(FileUtils.moment);
					} else if (fname.equals("t")) {
						dirFir = new File(FileUtils.trip);
					} else if (fname.equals("sc")) {
						dirFir = new File(FileUtils.screen);
					} else if (fname.equals("banner")) {
						dirFir = new File(FileUtils.screen);
					} else if (fname.equals("small")) {
						dirFir = new File(FileUtils.trip);
					} else {
						dirFir = new File(FileUtils.user);
					}
					if (!dirFir.exists()) {
						dirFir.mkdirs();
					}
					imageFile.createNewFile();
					URL imageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream iStream = conn.getInputStream();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = iStream.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
					}
					bos.close();
					handler.sendEmptyMessage(OK);
				} catch (MalformedURLException e) {
					handler.sendEmptyMessage(FAIL);
				} catch (IOException e) {
					handler.sendEmptyMessage(FAIL);
				}

			}
		}
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * loader. handleMessage therefore runs there while run works on the new thread, and
	 * constructing the loader on the main thread lets handleMessage touch views.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			/* load the image file into the bitmap cache */
			if (fname.equals("small")) {
				// "small" is reloaded with argument 8 on every message. Other codes are loaded
				// with argument 1, and only when BitmapManager does not already hold the path.
				BitmapManager.getInstance().putBitmap(path, 8);
			} else if (!BitmapManager.getInstance().isAvailable(path)) {
				BitmapManager.getInstance().putBitmap(path, 1);
			}

			Bitmap bitmap = BitmapManager.getInstance().getBitmap(path);
			if (bitmap == null)
				return;
			// temp 1 writes to imageView, which only the ImageView constructor sets.
			if (temp == 1)
				imageView.setImageBitmap(bitmap);
			else {
				if (fname.equals("b")) {
					// With a MyImageView the bitmap is centred, offset by half the leftover screen
					// space. The cast comes before the division, so a 480-pixel screen and a
					// 401-pixel bitmap give (int) 79.0 / 2 = 39.
					if (myimageView == null)
						imageView.setImageBitmap(bitmap);
					else {
						getScreen(context);
						// Resetting from savedMatrix, which this class never changes, keeps
						// offsets from adding up across messages.
						matrix.set(savedMatrix);
						matrix.postTranslate((int) (screenWidth - bitmap.getWidth()) / 2, (int) (screenHeight - bitmap.getHeight()) / 2);
						myimageView.setImageWidth(480);
						myimageView.setImageHeight(800);
						myimageView.init(myimageView);
						myimageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
						myimageView.setImageMatrix(matrix);
						myimageView.setImageBitmap(bitmap);
					}
				} else {

					// "sc" and "banner" only record the cached path in the "data" preferences
					// under "splash" or "banner". This happens only after getBitmap has returned a
					// bitmap for that path.
					if (fname.equals("sc")) {
						SharedPreferences share = context.getSharedPreferences("data", 0);
						SharedPreferences.Editor imgcover = share.edit();
						imgcover.putString("splash", screenpath);
						imgcover.commit();
					} else if (fname.equals("banner")) {
						SharedPreferences share = context.getSharedPreferences("data", 0);
						SharedPreferences.Editor imgcover = share.edit();
						imgcover.putString("banner", bannerpath);
						imgcover.commit();
					} else {
						// imageView is null when the MyImageView constructor was used.
						if (imageView != null)
							imageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	};

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Paints an opaque rounded rectangle, then draws the source with SRC_IN so that only pixels
	 * inside the shape survive. The radius is half the width in integer division, so a square
	 * bitmap becomes a circle and width 101 gives radius 50. An exception returns null if
	 * createBitmap failed, otherwise the partly drawn output.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if (bitmap == null) {
			return output;
		} else {
			try {
				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = bitmap.getWidth() / 2;
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (Exception e) {
				return output;
			}
		}
		return output;

	}

	private void getScreen(Context context) {
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;
	}
}
