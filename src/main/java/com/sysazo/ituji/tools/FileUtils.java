package com.sysazo.ituji.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.share.sns.SNSType;
import com.share.sns.bean.OAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on the SD card and the OAuth settings of the three SNS sites. Every folder
 * ends with "/", so a file name is joined to it directly.
 */
public class FileUtils {

	// Like LoadView's database: the SD card first, the phone memory when the SD card cannot be
	// written.
	private static final String SDCARD_PATH = "/sdcard/iTuji/";
	private static final String DATA_PATH = "/data/iTuji/";

	public static String detail; // 详情图片缓存
	public static String moment; // 时刻图片缓存
	public static String trip; // 游记封面缓存
	public static String screen; // 开机画面及banner
	public static String user; // 头像
	public static String audio; // 下载的语音
	public static String PhotoStorageDir; // 旅途中拍的照片
	public static String kmlStorageDir; // 上传用的kml文件
	public static String aduiofileStorageDir; // 录音
	private static String saveDir; // 保存到本地的图片

	// The keys, secrets and callback URL are placeholders for the ones each site hands out. The
	// callback is the page the site sends the login web view to; SNSLoginActivity reads the token
	// from that redirect.
	public static OAuth sinaOauth = new OAuth(SNSType.SINA, "YOUR_SINA_APP_KEY",
			"YOUR_SINA_APP_SECRET_PLACEHOLDER", "http://www.travelnotes.example/oauth/callback");
	public static OAuth tencentOauth = new OAuth(SNSType.TENCENT, "YOUR_QQ_APP_KEY",
			"YOUR_QQ_APP_SECRET_PLACEHOLDER_0", "http://www.travelnotes.example/oauth/callback");
	public static OAuth renrenOauth = new OAuth(SNSType.RENREN, "YOUR_RENREN_APP_KEY",
			"YOUR_RENREN_APP_SECRET_PLACEHOLDER", "http://www.travelnotes.example/oauth/callback");

	static {
		String root = SDCARD_PATH;
		new File(root).mkdirs();
		if (!new File(root).canWrite()) {
			root = DATA_PATH;
		}
		detail = root + "Detail/";
		moment = root + "Moment/";
		trip = root + "Trip/";
		screen = root + "Screen/";
		user = root + "User/";
		audio = root + "Audio/";
		PhotoStorageDir = root + "Photo/";
		kmlStorageDir = root + "Kml/";
		aduiofileStorageDir = root + "Record/";
		saveDir = root + "Save/";
		String[] dirs = { detail, moment, trip, screen, user, audio, PhotoStorageDir,
				kmlStorageDir, aduiofileStorageDir, saveDir };
		for (int i = 0; i < dirs.length; i++) {
			new File(dirs[i]).mkdirs();
		}
	}

	/**
	 * 复制图片到本地文件夹: copies the picture into PhotoStorageDir under its own name. A copy that
	 * is already there is kept.
	 */
	public static void transferphoto(Context context, String filePath) {
		File src = new File(filePath);
		File dst = new File(PhotoStorageDir + src.getName());
		if (!dst.exists()) {
			copyFile(src, dst);
		}
	}

	/**
	 * Writes a smaller copy of the picture to PhotoStorageDir under the same file name and returns
	 * its path, or null when the picture cannot be read or written. level is the quality set in
	 * ImageSetView: "4" keeps the picture as it is, "1", "2" and "3" limit the longer side to
	 * 1280, 800 and 480 pixels.
	 */
	public static String zoomImageMpath(String srcPath, String level) {
		File src = new File(srcPath);
		File dst = new File(PhotoStorageDir + src.getName());
		if (dst.getAbsolutePath().equals(src.getAbsolutePath())) {
			return dst.getPath();
		}
		if ("4".equals(level)) {
			return copyFile(src, dst) ? dst.getPath() : null;
		}
		int max = 800;
		if ("1".equals(level)) {
			max = 1280;
		} else if ("3".equals(level)) {
			max = 480;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);
			int longer = Math.max(opts.outWidth, opts.outHeight);
			if (longer <= 0) {
				return null;
			}
			// Decode at the largest power-of-two reduction that still keeps the longer side at
			// least max, then scale the rest of the way.
			int sample = 1;
			while (longer / (sample * 2) >= max) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
			if (bitmap == null) {
				return null;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (Math.max(w, h) > max) {
				float scale = (float) max / Math.max(w, h);
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(w * scale),
						Math.round(h * scale), true);
				if (scaled != bitmap) {
					bitmap.recycle();
				}
				bitmap = scaled;
			}
			FileOutputStream fos = new FileOutputStream(dst);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
			return dst.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes a cached picture that could not be decoded.
	 */
	public static void deleteImagefile(String path) {
		new File(path).delete();
	}

	/**
	 * 保存图片: copies a cached picture (stored without extension) to the save folder as
	 * name + ".jpg". Returns true when the copy was written.
	 */
	public static boolean copytojpg(File src) {
		return copyFile(src, new File(saveDir + src.getName() + ".jpg"));
	}

	private static boolean copyFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
