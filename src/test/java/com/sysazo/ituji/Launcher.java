package com.sysazo.ituji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs the app in Robolectric as Android would: from the launcher intent, screen after screen, with the services they start. */
public class Launcher {
	public final List<Activity> screens = new ArrayList<Activity>();
	public final Map<String, Service> services = new HashMap<String, Service>();
	/** The services the app has stopped, in order (each destroyed, as Android does). */
	public final List<Intent> stopped = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();
	private static final Map<Field, Object> STATICS = new HashMap<Field, Object>();

	private static final List<Launcher> LIVE = new ArrayList<Launcher>();

	/** A new process: the last one has ended, and the app's static state is as it was before the first run. */
	public Launcher() throws Exception {
		stopAll();
		LIVE.add(this);
		for (Class<?> type : new Class<?>[] { com.sysazo.ituji.tools.Configs.class,
				com.sysazo.ituji.service.CheckNewsService.class, com.sysazo.ituji.location.LocationService.class,
				com.sysazo.ituji.sql.DBHelper.class, com.sysazo.ituji.ui.HomeView.class,
				com.sysazo.ituji.tools.UserManager.class, com.sysazo.ituji.sql.CorrdinateHelper.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					if (STATICS.containsKey(field)) {
						field.set(null, STATICS.get(field));
					} else {
						STATICS.put(field, field.get(null));
					}
				}
			}
		}
	}

	/** Ends the running process: its services' and screens' timers stop and the threads it started finish. */
	public static void stopAll() throws Exception {
		for (Launcher launcher : LIVE) {
			List<Object> parts = new ArrayList<Object>(launcher.services.values());
			parts.addAll(launcher.screens);
			for (Object part : parts) {
				for (Field field : part.getClass().getDeclaredFields()) {
					if (field.getType() == java.util.Timer.class) {
						field.setAccessible(true);
						((java.util.Timer) field.get(part)).cancel();
					}
				}
			}
		}
		LIVE.clear();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof com.sysazo.ituji.tools.CellIDThread) {
				// It polls the phone for a cell without pause until it has one; the end of the process ends it.
				((com.sysazo.ituji.tools.CellIDThread) thread).stopthread();
			}
			if (thread.getClass().getName().startsWith("com.sysazo.")) {
				thread.join(20000);
			}
		}
	}

	/** Starts the launcher activity and follows the app to the first screen that waits for the user. */
	public Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(intent);
	}

	/** Starts the given screen, then every screen the app opens on its own, until none follows. */
	public Activity follow(Intent intent) throws Exception {
		Activity current = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, intent).setup().get();
			screens.add(current);
			intent = settle();
		}
		return current;
	}

	/** Lets time pass and background work answer; returns the next screen the app starts, or null once all is quiet. */
	public Intent settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			startServices();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(intent);
			Service running = services.remove(intent.getComponent().getClassName());
			if (running != null) {
				running.onDestroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service running = services.get(name);
			if (running == null) {
				running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				services.put(name, running);
			}
			running.onStartCommand(intent, 0, services.size());
		}
	}

	/** Writes what the screen shows to a PNG file. */
	public static void snapshot(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth() > 0 ? view.getWidth() : 480;
		int height = view.getHeight() > 0 ? view.getHeight() : 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
