package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.mapapi.MapView;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripLocus;
import com.sysazo.ituji.location.LocationService;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.CellIDThread;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.ui.ChooseCoverView;
import com.sysazo.ituji.ui.CurPlaceView;
import com.sysazo.ituji.ui.HomeView;
import com.sysazo.ituji.ui.MoodView;
import com.sysazo.ituji.ui.ReadyView;
import com.sysazo.ituji.ui.SaveView;
import com.sysazo.ituji.ui.SayView;
import com.sysazo.ituji.ui.StarttripView;
import com.sysazo.ituji.ui.UploadSetView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Drawn with the native graphics, so that the screens' PNGs show what a phone would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTripTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private final DBHelper db = new DBHelper(app);
	private static long clock = System.currentTimeMillis();
	private StarttripView trip;

	/** Home on a later start of the app, with the battery at level and GPS and network positioning on. */
	private Activity home(int level) throws Exception {
		// The SD card holds this install's offset table (LoadView keeps a copy that an earlier install left).
		java.io.InputStream table = app.getResources().openRawResource(R.raw.offset10);
		new File("/sdcard/iTuji/DB").mkdirs();
		java.nio.file.Files.copy(table, new File("/sdcard/iTuji/DB/offset10.db").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		table.close();
		launcher.launch();
		launcher = new Launcher();
		Activity home = launcher.launch();
		db.getInstance();
		battery(level);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A phone on a China Mobile cell (ReadyView looks its position up while GPS has none).
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4321, 8765);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("46000");
		shadowOf(phone).setNetworkOperatorName("China Mobile");
		return home;
	}

	private void battery(int level) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home's start button, the second trip type, and the network's first position; then GPS sees satellites. */
	private StarttripView startTrip(double lat, double lon) throws Exception {
		home(80).findViewById(R.id.start).performClick();
		Activity type = launcher.follow(launcher.settle());
		Launcher.snapshot(type, new File("target/screens/triptype.png"));
		type.findViewById(R.id.image2).performClick();
		Activity ready = launcher.follow(launcher.settle());
		assertEquals(ReadyView.class, ready.getClass());
		Launcher.snapshot(ready, new File("target/screens/ready.png"));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, lat, lon));
		trip = (StarttripView) launcher.follow(launcher.settle());
		((LegacyLocationManagerShadow) shadowOf(lm)).simulateSatellites(4);
		return trip;
	}

	/** A GPS or network fix at lat/lon, a minute after the last. */
	static Location fix(String provider, double lat, double lon) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setSpeed(1);
		fix.setAccuracy(5);
		clock += 60000;
		fix.setTime(clock);
		fix.setElapsedRealtimeNanos(clock * 1000000L);
		return fix;
	}

	/** A GPS fix a quarter second later (the speed filter times fixes by the clock). */
	private void gps(double lat, double lon) throws Exception {
		Thread.sleep(250);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TripLocus[] locus() {
		return db.queryAllTripLocusData("T" + Configs.tripid);
	}

	private double[] point(TripLocus locus) {
		String[] p = locus.coordinate.split(",");
		return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
	}

	private Moment[] moments(String tripid) {
		return db.queryAllMomentData(tripid);
	}

	/** Taps one of the composer buttons (0 background, 1 pause/resume, 2 end, 3 mode). */
	private void composer(int index) {
		trip.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		((ViewGroup) trip.findViewById(R.id.composer_buttons_wrapper)).getChildAt(index).performClick();
	}

	/** Answers the camera that the screen opened: the photo is written where it asked. */
	private static void takePhoto(Activity screen, Intent camera, int color) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), color);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static void writePicture(String path, int color) throws Exception {
		new File(path).getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Hands the result of the screen that the trip opened for one back to the trip. */
	private void giveBack(Intent request, Activity screen) {
		shadowOf(trip).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tripFromHomeTracksOffsetCorrectedFixesPausesAndEndsInSave() throws Exception {
		startTrip(39.9100, 116.4000);
		String tripid = Configs.tripid;
		assertEquals("1", db.queryOneTripData(tripid)[0].catalog);
		assertEquals(1, locus().length);

		// The first GPS fix replaces the network position; in the offset table's cell it moves by the
		// cell's pixel offsets (about 0.0062 degrees east and 0.0014 north here).
		gps(39.9100, 116.4000);
		assertEquals(1, locus().length);
		double[] first = point(locus()[0]);
		assertEquals(116.4062, first[0], 0.0002);
		assertEquals(39.9114, first[1], 0.0002);
		// Five metres further north.
		gps(39.910045, 116.4000);
		assertEquals(2, locus().length);
		assertEquals(5, Configs.lengthstrs, 1);
		assertEquals(app.getString(R.string.yxz) + Configs.lengthstrs + app.getString(R.string.mi), text(trip, R.id.t1));
		MapView map = (MapView) trip.findViewById(R.id.mapview);
		assertEquals(2, map.getOverlays().size());
		Thread.sleep(1100);
		launcher.settle();
		assertFalse(text(trip, R.id.t2), text(trip, R.id.t2).equals("00:00:00"));
		assertTrue(Integer.parseInt(db.queryOneTripData(tripid)[0].triptime) > 0);
		Launcher.snapshot(trip, new File("target/screens/starttrip.png"));

		composer(1);
		launcher.settle();
		assertEquals(app.getString(R.string.st3), text(trip, R.id.hometitle));
		assertEquals(2, db.queryOneTripData(tripid)[0].check);
		assertEquals(LocationService.class.getName(), launcher.stopped.get(launcher.stopped.size() - 1).getComponent().getClassName());
		composer(1);
		launcher.settle();
		assertEquals(0, db.queryOneTripData(tripid)[0].check);
		((LegacyLocationManagerShadow) shadowOf(lm)).simulateSatellites(4);
		gps(39.910090, 116.4000);
		assertEquals(3, locus().length);

		composer(2);
		Intent save = launcher.settle();
		assertEquals(SaveView.class.getName(), save.getComponent().getClassName());
		assertEquals(tripid, save.getStringExtra("tripid"));
		assertEquals(1, db.queryOneTripData(tripid)[0].check);
		assertNull(Configs.tripid);
	}

	@Test
	public void fixOutsideTheOffsetTableGetsTheFixedShift() throws Exception {
		startTrip(30.2500, 120.1600);
		gps(30.2500, 120.1600);
		double[] first = point(locus()[0]);
		assertEquals(120.1600 + 0.005541, first[0], 1e-9);
		assertEquals(30.2500 + 0.000373, first[1], 1e-9);
	}

	@Test
	public void fixesAreTakenOnAPhoneThatWritesDecimalCommas() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			startTrip(30.2500, 120.1600);
			gps(30.2500, 120.1600);
			assertEquals(120.1600 + 0.005541, point(locus()[0])[0], 1e-9);
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void implausibleJumpIsHeldBackUntilTenConsistentFixesRecoverIt() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		int before = Configs.lengthstrs;
		// Ten kilometres away a quarter second later: far past 30 m/s, so not drawn.
		gps(40.0000, 116.4000);
		assertEquals(1, locus().length);
		assertEquals(before, Configs.lengthstrs);
		// Nine more fixes there, each three metres from the last: the run of ten is consistent with
		// itself, so it is put on the track with the length of its own steps.
		for (int i = 1; i < 10; i++) {
			gps(40.0000 + i * 0.000027, 116.4000);
		}
		assertEquals(11, locus().length);
		assertEquals(before + 27, Configs.lengthstrs, 3);
	}

	@Test
	public void lowBatteryBlocksTheStartAndEndsARunningTrip() throws Exception {
		Activity home = home(30);
		home.findViewById(R.id.start).performClick();
		assertNull(launcher.settle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(30, home.getSharedPreferences("data", 0).getInt("batterylevel", 0));

		startTrip(39.9100, 116.4000);
		String tripid = Configs.tripid;
		battery(20);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.overtrip), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeView.class.getName(), launcher.settle().getComponent().getClassName());
		assertEquals(1, db.queryOneTripData(tripid)[0].check);
		assertNull(Configs.tripid);
	}

	@Test
	public void photoMomentCarriesThePlaceNameOfTheGeocoder() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		launcher.settle();
		assertEquals("北京市东城区东长安街", Configs.locstr);

		trip.findViewById(R.id.menu2).performClick();
		takePhoto(trip, launcher.settle(), 0xFF3366CC);
		Moment photo = moments(Configs.tripid)[0];
		assertEquals("0", photo.mark);
		assertEquals("北京市东城区东长安街", photo.linkedplace);
		assertTrue(photo.pic, photo.pic.startsWith(FileUtils.PhotoStorageDir) && new File(photo.pic).exists());
		assertEquals(app.getString(R.string.ll) + 1 + app.getString(R.string.ci), text(trip, R.id.t3));

		trip.findViewById(R.id.leftbut).performClick();
		ListView list = (ListView) trip.findViewById(R.id.tmlist);
		assertEquals(1, list.getAdapter().getCount());
		Launcher.snapshot(trip, new File("target/screens/starttrip-list.png"));
	}

	@Test
	public void photoWithWordsFaceAndPlaceFromSayViewAndCurPlaceView() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		trip.findViewById(R.id.menu3).performClick();
		takePhoto(trip, launcher.settle(), 0xFFCC6633);
		Intent sayRequest = launcher.settle();
		Activity say = launcher.follow(sayRequest);
		assertEquals(SayView.class, say.getClass());
		EditText words = (EditText) say.findViewById(R.id.keyword);
		words.setText("好美");
		words.setSelection(2);
		words.requestFocus();
		say.findViewById(R.id.tip1).performClick();
		GridView faces = (GridView) say.findViewById(R.id.imglist);
		faces.performItemClick(null, 5, 5);
		Launcher.snapshot(say, new File("target/screens/say.png"));

		say.findViewById(R.id.curplace).performClick();
		Activity place = launcher.follow(launcher.settle());
		assertEquals(CurPlaceView.class, place.getClass());
		ListView pois = (ListView) place.findViewById(R.id.plist);
		assertEquals("王府井大街", ((com.sysazo.ituji.domain.POI) pois.getAdapter().getItem(0)).name);
		pois.performItemClick(null, 0, 0);
		Launcher.snapshot(place, new File("target/screens/currentplace.png"));
		place.findViewById(R.id.save).performClick();
		assertEquals("北京市东城区王府井大街", Configs.locstr);

		say.findViewById(R.id.save).performClick();
		giveBack(sayRequest, say);
		Moment moment = moments(Configs.tripid)[0];
		assertEquals("0", moment.mark);
		assertEquals("好美[f05]", moment.describe);
		assertEquals("北京市东城区王府井大街", moment.linkedplace);
		assertNotNull(moment.pic);
	}

	@Test
	public void voiceNoteIsRecordedThenSavedThroughSayView() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		trip.findViewById(R.id.menu1).performClick();
		assertNull(launcher.settle());
		assertEquals(View.VISIBLE, trip.findViewById(R.id.startrecord).getVisibility());
		Thread.sleep(1200);
		trip.findViewById(R.id.sayover).performClick();
		Intent sayRequest = launcher.settle();
		assertEquals(SayView.class.getName(), sayRequest.getComponent().getClassName());
		String audio = sayRequest.getStringExtra("audio");
		assertTrue(audio, audio.startsWith(FileUtils.aduiofileStorageDir));
		Activity say = launcher.follow(sayRequest);
		say.findViewById(R.id.save).performClick();
		giveBack(sayRequest, say);
		Moment voice = moments(Configs.tripid)[0];
		assertEquals("3", voice.mark);
		assertEquals(audio, voice.audio);
		assertTrue(voice.momentmark, Integer.parseInt(voice.momentmark) >= 1);
	}

	@Test
	public void recordErrorIsShownOnTheTrip() throws Exception {
		startTrip(39.9100, 116.4000);
		app.sendBroadcast(new Intent("com.sysazo.ituji.RECORD_ERROR"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.recordtime), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sayViewRecordingStopsAtTheTimersCap() throws Exception {
		startTrip(39.9100, 116.4000);
		trip.findViewById(R.id.menu3).performClick();
		takePhoto(trip, launcher.settle(), 0xFF66CC33);
		Activity say = launcher.follow(launcher.settle());
		View talk = say.findViewById(R.id.menu2);
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		launcher.settle();
		assertEquals(View.VISIBLE, say.findViewById(R.id.startrecord).getVisibility());
		// The timer has counted to a second before its cap of 300.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof com.sysazo.ituji.tools.RecordTimerTask) {
				Field times = com.sysazo.ituji.tools.RecordTimerTask.class.getDeclaredField("times");
				times.setAccessible(true);
				times.setInt(thread, 299);
				thread.join(5000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, say.findViewById(R.id.startrecord).getVisibility());
		assertEquals(app.getString(R.string.recordtime), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Configs.up = 1;
	}

	@Test
	public void moodFromTheMomentBar() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		trip.findViewById(R.id.menu4).performClick();
		Intent moodRequest = launcher.settle();
		Activity mood = launcher.follow(moodRequest);
		assertEquals(MoodView.class, mood.getClass());
		((GridView) mood.findViewById(R.id.imglist)).performItemClick(null, 3, 3);
		Launcher.snapshot(mood, new File("target/screens/mood.png"));
		mood.findViewById(R.id.save).performClick();
		giveBack(moodRequest, mood);
		Moment moment = moments(Configs.tripid)[0];
		assertEquals("5", moment.mark);
		assertEquals("3", moment.pic);
		assertEquals(text(mood, R.id.cc), moment.describe);
	}

	@Test
	public void callAndTextMessageBecomeMomentsOfTheTrip() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		// An outgoing call: the dialer's broadcast, then off the hook and back.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800138000"));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		Moment call = moments(Configs.tripid)[0];
		assertEquals("2", call.mark);
		assertEquals("13800138000", call.describe);
		assertEquals(1, Configs.calltime);

		// A text message as the radio delivers it.
		byte[] pdu = hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07");
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
		Moment message = moments(Configs.tripid)[0];
		assertEquals("1", message.mark);
		assertEquals("+31641600986:How are you?", message.describe);
		assertEquals(1, Configs.mestime);
		int inserted = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (com.sysazo.ituji.ui.PhoneReceiver.INSERT_SUCCESS_ACTION.equals(sent.getAction())) {
				inserted++;
			}
		}
		assertEquals(2, inserted);

		// Ending the trip stores the counts.
		composer(2);
		Trip ended = db.queryOneTripData(Configs.temptripid)[0];
		assertEquals("1", ended.callmomentcount);
		assertEquals("1", ended.messagemomentcount);
		assertEquals(2, ended.momentcount);
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void markerTapOpensItsMomentInTheList() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		gps(39.910045, 116.4000);
		for (int i = 0; i < 6; i++) {
			trip.findViewById(R.id.menu4).performClick();
			Intent moodRequest = launcher.settle();
			Activity mood = launcher.follow(moodRequest);
			((GridView) mood.findViewById(R.id.imglist)).performItemClick(null, i, i);
			mood.findViewById(R.id.save).performClick();
			giveBack(moodRequest, mood);
		}
		// Markers: start, current position, then the moments as the list has them (newest first); the
		// fourth marker is the second row.
		trip.onOverlayClick(null, 3);
		ListView list = (ListView) trip.findViewById(R.id.tmlist);
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals("4", ((Moment) list.getAdapter().getItem(1)).pic);
	}

	@Test
	public void savedTripKeepsTitleThemeCoverMomentsAndTrack() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		gps(39.910045, 116.4000);
		String tripid = Configs.tripid;
		trip.findViewById(R.id.menu2).performClick();
		takePhoto(trip, launcher.settle(), 0xFF3366CC);
		trip.findViewById(R.id.menu4).performClick();
		Intent moodRequest = launcher.settle();
		Activity mood = launcher.follow(moodRequest);
		mood.findViewById(R.id.save).performClick();
		giveBack(moodRequest, mood);
		composer(2);
		Activity save = launcher.follow(launcher.settle());
		((EditText) save.findViewById(R.id.triptitle)).setText("故宫一日");
		((EditText) save.findViewById(R.id.tripdes)).setText("从天安门走到王府井");
		((GridView) save.findViewById(R.id.imglist)).performItemClick(null, 3, 3);
		save.findViewById(R.id.tripcover).performClick();
		Activity cover = launcher.follow(launcher.settle());
		assertEquals(ChooseCoverView.class, cover.getClass());
		Launcher.snapshot(cover, new File("target/screens/choosecover.png"));
		((GridView) cover.findViewById(R.id.trip_imgslist)).performItemClick(null, 0, 0);
		String chosen = moments(tripid)[1].pic;
		Launcher.snapshot(save, new File("target/screens/save.png"));
		save.findViewById(R.id.save).performClick();
		Intent upload = launcher.settle();
		assertEquals(UploadSetView.class.getName(), upload.getComponent().getClassName());

		Trip saved = db.queryAllTripDataforPage(1, 10)[0];
		assertEquals(tripid, saved.tripid);
		assertEquals("故宫一日", saved.title);
		assertEquals("从天安门走到王府井", saved.describe);
		assertEquals("3", saved.catalog);
		assertEquals(chosen, saved.s_DefaultImage);
		assertEquals(2, moments(tripid).length);
		assertEquals(2, db.queryAllTripLocusData("T" + tripid).length);
	}

	@Test
	public void deletedTripLeavesNothingBehind() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		String tripid = Configs.tripid;
		trip.findViewById(R.id.menu2).performClick();
		takePhoto(trip, launcher.settle(), 0xFF3366CC);
		composer(2);
		Activity save = launcher.follow(launcher.settle());
		save.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeView.class.getName(), launcher.settle().getComponent().getClassName());
		assertNull(db.queryOneTripData(tripid));
		assertNull(moments(tripid));
	}

	/** The phone's picture store: it lists the picture that another camera app has just saved. */
	public static class PictureStore extends ContentProvider {
		static String newest;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { newest });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoOfAnotherCameraAppInTheBackgroundBecomesAMoment() throws Exception {
		startTrip(39.9100, 116.4000);
		gps(39.9100, 116.4000);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		composer(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.android.launcher.Launcher", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		PictureStore.newest = "/mnt/sdcard/DCIM/Camera/IMG_" + System.currentTimeMillis() + ".jpg";
		writePicture(PictureStore.newest, 0xFF33CC99);
		Robolectric.setupContentProvider(PictureStore.class, "media");
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		Moment photo = moments(Configs.tripid)[0];
		assertEquals("0", photo.mark);
		assertEquals(FileUtils.PhotoStorageDir + new File(PictureStore.newest).getName(), photo.pic);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notes).getNotification(221));
	}

	@Test
	public void aCdmaPhoneEndsTheCellLookup() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCellLocation(new CdmaCellLocation());
		// ReadyView starts this lookup while no position is known; on a CDMA phone it ends at once.
		new CellIDThread(app.getContentResolver(), phone, app, new Handler(Looper.getMainLooper())).run();
	}
}
