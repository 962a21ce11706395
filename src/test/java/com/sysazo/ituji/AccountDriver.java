package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Drives the account screens as a user would: taps, typing, the camera's and the SNS sites' pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AccountDriver extends AppTest {

	/** A later start of the app (after the first run), signed out; returns Home. */
	protected Activity home() throws Exception {
		launcher.launch();
		launcher = new Launcher();
		return launcher.launch();
	}

	/** The login screen as Home's menu opens it for the personal center. */
	protected Activity loginFromMenu(Activity home) throws Exception {
		home.findViewById(R.id.menu).performClick();
		home.findViewById(R.id.center).performClick();
		return launcher.follow(launcher.settle());
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The title of the last message box (IDialog.shownotbenull). */
	protected static String box() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** The wait dialog (IDialog.showDialog) is the last one shown; it is gone. */
	protected static void assertNoWait() {
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait == null || !wait.isShowing());
	}

	protected static void draw(Activity screen) throws Exception {
		Launcher.snapshot(screen, new File("target/screens/" + screen.getClass().getSimpleName() + ".png"));
	}

	/** Plays the camera app: the photo, in one colour, goes to the file that the request names. */
	protected void takePhoto(Activity screen, Intent camera, int color) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF000000 | color);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The colour at the middle of the top edge of the picture an ImageView shows (0 for none). */
	protected static int shown(Activity screen, int id) {
		ImageView view = (ImageView) screen.findViewById(id);
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, 2) & 0xFFFFFF;
	}

	/** Colours equal within JPEG's loss. */
	protected static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	/**
	 * Taps an SNS row of the login screen and plays the browser in the sign-in page (no WebView loads pages here):
	 * opens the authorize URL on the site's stand-in, follows its redirect to the callback, and hands the login screen
	 * what the sign-in screen returns. Returns the screen that follows.
	 */
	protected Intent signInWith(Activity login, int row) throws Exception {
		Intent request = tap(login, row);
		Activity page = launcher.follow(request);
		draw(page);
		WebView web = webView((ViewGroup) page.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection browser = (HttpURLConnection) new URL(url).openConnection();
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		String callback = browser.getHeaderField("Location");
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		launcher.settle();
		assertTrue(page.isFinishing());
		shadowOf(login).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return launcher.settle();
	}

	private static WebView webView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
			if (child instanceof ViewGroup && webView((ViewGroup) child) != null) {
				return webView((ViewGroup) child);
			}
		}
		return null;
	}
}
