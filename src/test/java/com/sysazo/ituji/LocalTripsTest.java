package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.ui.ChooseTypeView;
import com.sysazo.ituji.ui.CurPlaceView;
import com.sysazo.ituji.ui.EditMomentView;
import com.sysazo.ituji.ui.EditTripView;
import com.sysazo.ituji.ui.LocMomentDetailView;
import com.sysazo.ituji.ui.LocMomentView;
import com.sysazo.ituji.ui.MylocalTripView;
import com.sysazo.ituji.ui.SaveView;
import com.sysazo.ituji.ui.StarttripView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** My trips on the device: the list, a trip's moments, their map and gallery, and editing them. */
public class LocalTripsTest extends AppTest {
	static final String DEVICE = "860000000000008";

	/** A photo as the camera leaves it, in the trip's photo folder. */
	static String photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(FileUtils.PhotoStorageDir + name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/** A voice clip as RecordService leaves it; the platform's player is told its length. */
	static String voice(String name, int millis) throws Exception {
		File file = new File(FileUtils.aduiofileStorageDir + name + ".amr");
		FileOutputStream out = new FileOutputStream(file);
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return file.getPath();
	}

	/**
	 * A finished trip, stored as recording stores it: StarttripView inserts the trip, its track table and
	 * points, and each moment (a photo, a voice clip, a text and a second photo, in that order); ending it sets
	 * checks 1, and SaveView writes the title, theme, description and cover. day tells trips apart ("15").
	 */
	static Trip recordTrip(String day, String title) throws Exception {
		DBHelper db = db();
		String tripid = DEVICE + "202612" + day + "090000";
		Trip trip = new Trip();
		trip.tripid = tripid;
		trip.title = "2026-12-" + day + " 09:00:00";
		trip.coordinate = "杭州 西湖";
		trip.catalog = "0";
		trip.triptime = "95";
		trip.triplength = "2350";
		trip.createtime = "2026-12-" + day + " 09:00:00";
		trip.picmomentcount = "2";
		trip.messagemomentcount = "0";
		trip.callmomentcount = "0";
		db.startinsertTrip(trip);
		db.createtripLocustbale("T" + tripid);
		double[][] track = { { 120.1400, 30.2400 }, { 120.1450, 30.2450 }, { 120.1500, 30.2500 }, { 120.1550, 30.2550 } };
		for (int i = 0; i < track.length; i++) {
			db.insertTripLocus("T" + tripid, tripid, track[i][0] + "," + track[i][1] + ",12.0", "2026-12-" + day + " 09:0" + i + ":00");
		}
		String cover = photo("p" + day + "a", 0xFF4A90C2);
		db.insertMoment(moment(tripid, day, 1, "0", cover, null, "0", "断桥边", "断桥残雪", track[1]));
		db.insertMoment(moment(tripid, day, 2, "3", null, voice("v" + day, 7450), "7", null, "苏堤", track[2]));
		db.insertMoment(moment(tripid, day, 3, "4", null, null, "0", "吃了一碗片儿川", "雷峰塔", track[3]));
		db.insertMoment(moment(tripid, day, 4, "0", photo("p" + day + "b", 0xFFE07B39), null, "0", "", "", new double[] { 120.1525, 30.2525 }));
		trip.check = 1;
		trip.momentcount = 4;
		trip.modifytime = "2026-12-" + day + " 10:35:00";
		trip.s_DefaultImage = cover;
		db.updatestarttrip(trip);
		Trip saved = new Trip();
		saved.title = title;
		saved.catalog = "1";
		saved.describe = "沿着湖走了一圈";
		saved.modifytime = "2026-12-" + day + " 10:40:00";
		saved.mode = 1;
		saved.s_DefaultImage = cover;
		db.updateOneTripCoverData(db.queryOneTripData(tripid)[0].id, saved);
		return db.queryOneTripData(tripid)[0];
	}

	private static Moment moment(String tripid, String day, int n, String mark, String pic, String audio, String length,
			String describe, String place, double[] at) {
		Moment m = new Moment();
		m.tid = tripid;
		m.momentid = DEVICE + "202612" + day + "09" + n + "000";
		m.title = "2026-12-" + day + " 09:" + n + "0:00";
		m.createtime = m.title;
		m.mark = mark;
		m.pic = pic;
		m.audio = audio;
		m.momentmark = length;
		m.describe = describe;
		m.linkedplace = place;
		m.coordinate = at[0] + "," + at[1] + ",0";
		m.speed = "0.0";
		return m;
	}

	/** From the start of the app, the side menu's "my trips". */
	static Activity openMyTrips(Launcher launcher) throws Exception {
		Activity home = launcher.launch();
		home.findViewById(R.id.menu).performClick();
		home.findViewById(R.id.mytrip).performClick();
		return launcher.follow(launcher.settle());
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	static View row(Activity screen, int position) {
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** Confirms the dialog the last tap showed. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	private Activity myTrips;

	private Activity openTrip(Trip trip) throws Exception {
		launcher.launch();
		recordTrip("15", "西湖慢走");
		launcher = new Launcher();
		myTrips = openMyTrips(launcher);
		list(myTrips).performItemClick(row(myTrips, 0), 0, 0);
		return launcher.follow(launcher.settle());
	}

	@Test
	public void myTripsListsFinishedTripsPagedNewestFirst() throws Exception {
		launcher.launch();
		for (int day = 1; day <= 12; day++) {
			recordTrip(String.format("%02d", day), "第" + day + "天");
		}
		// An unfinished trip is not listed.
		Trip running = new Trip();
		running.tripid = DEVICE + "20261213080000";
		running.title = "进行中";
		running.createtime = "2026-12-13 08:00:00";
		db().startinsertTrip(running);
		db().createtripLocustbale("T" + running.tripid);
		launcher = new Launcher();
		Activity screen = openMyTrips(launcher);
		assertEquals(MylocalTripView.class, screen.getClass());
		ListView list = list(screen);
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		View first = row(screen, 0);
		assertEquals("第12天", text(first, R.id.title_view));
		assertEquals("2026-12-12 09:00", text(first, R.id.tag_time_view));
		assertEquals("2.4" + screen.getString(R.string.gl), text(first, R.id.tab2));
		assertEquals("4", text(first, R.id.tab3));
		assertEquals("杭州 西湖\u30002026-12-12 10:40:00", text(first, R.id.summary_view));
		assertEquals(View.GONE, first.findViewById(R.id.uploaded).getVisibility());

		// A tap on the "more" footer opens nothing.
		list.performItemClick(row(screen, 10), 10, 10);
		assertNull(shadowOf(screen).getNextStartedActivity());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int total = list.getAdapter().getCount();
		scroll.onScroll(list, total - 3, 3, total);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("第1天", text(row(screen, 11), R.id.title_view));
	}

	@Test
	public void rowOpensTheTripsMomentsWithTextPlaceAndPicture() throws Exception {
		Activity moments = openTrip(null);
		assertEquals(LocMomentView.class, moments.getClass());
		assertEquals(4, list(moments).getAdapter().getCount());
		View photo = row(moments, 0);
		assertEquals("12-15 09:10", text(photo, R.id.time_view));
		assertEquals("断桥边", text(photo, R.id.des_view));
		assertEquals("断桥残雪", text(photo, R.id.address_view));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.icon_view).getVisibility());
		assertEquals(moments.getString(R.string.unknow), text(row(moments, 3), R.id.address_view));
		assertEquals(View.VISIBLE, moments.findViewById(R.id.uploadset).getVisibility());
	}

	@Test
	public void voiceClipPlaysWithProgressAndStoresItsLength() throws Exception {
		Activity moments = openTrip(null);
		// A clip recorded without a stored length shows 2 s until it has played once.
		db().updateMomentMark(db().queryAllMomentDataasc(DEVICE + "20261215090000")[1].id, "0");
		moments = launcher.follow(new Intent(moments.getIntent()));
		View voice = row(moments, 1);
		assertEquals("2s''", text(voice, R.id.audio_img));
		voice.findViewById(R.id.audio_img).performClick();
		assertEquals(View.VISIBLE, voice.findViewById(R.id.slayout).getVisibility());
		assertEquals("7", db().queryAllMomentDataasc(DEVICE + "20261215090000")[1].momentmark);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(((android.widget.ProgressBar) voice.findViewById(R.id.progress_horizontal)).getProgress() > 0);
		// The play button stops it.
		voice.findViewById(R.id.playimg).performClick();
		assertEquals(View.VISIBLE, voice.findViewById(R.id.playimg).getVisibility());
	}

	@Test
	public void deletingAMomentAfterConfirmingUpdatesTheTripsCount() throws Exception {
		Activity moments = openTrip(null);
		row(moments, 2).findViewById(R.id.m2).performClick();
		confirm();
		assertEquals(3, list(moments).getAdapter().getCount());
		assertEquals(3, db().queryOneTripData(DEVICE + "20261215090000")[0].momentcount);
		assertEquals("断桥边", text(row(moments, 0), R.id.des_view));
		assertEquals("", text(row(moments, 2), R.id.des_view));
	}

	@Test
	public void deletingATripAfterConfirmingRemovesItAndItsMoments() throws Exception {
		openTrip(null);
		row(myTrips, 0).findViewById(R.id.b3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, list(myTrips).getAdapter().getCount());
		row(myTrips, 0).findViewById(R.id.b3).performClick();
		confirm();
		assertNull(db().queryOneTripData(DEVICE + "20261215090000"));
		assertNull(db().queryAllMomentDataasc(DEVICE + "20261215090000"));
		assertEquals(View.VISIBLE, myTrips.findViewById(R.id.notrip).getVisibility());
	}

	@Test
	public void editingATripSavesTitleDescriptionThemeAndChosenCover() throws Exception {
		openTrip(null);
		row(myTrips, 0).findViewById(R.id.b2).performClick();
		Activity edit = launcher.follow(launcher.settle());
		assertEquals(EditTripView.class, edit.getClass());
		assertEquals("西湖慢走", ((EditText) edit.findViewById(R.id.triptitle)).getText().toString());
		((EditText) edit.findViewById(R.id.triptitle)).setText("西湖一圈");
		((EditText) edit.findViewById(R.id.tripdes)).setText("从断桥到雷峰塔");
		GridView themes = (GridView) edit.findViewById(R.id.imglist);
		themes.performItemClick(themes.getAdapter().getView(3, null, themes), 3, 3);
		edit.findViewById(R.id.tripcover).performClick();
		Activity covers = launcher.follow(launcher.settle());
		GridView pictures = (GridView) covers.findViewById(R.id.trip_imgslist);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		assertTrue(covers.isFinishing());
		edit.findViewById(R.id.ok).performClick();
		Trip saved = db().queryOneTripData(DEVICE + "20261215090000")[0];
		assertEquals("西湖一圈", saved.title);
		assertEquals("从断桥到雷峰塔", saved.describe);
		assertEquals("3", saved.catalog);
		assertEquals(FileUtils.PhotoStorageDir + "p15b.jpg", saved.s_DefaultImage);
		assertNull(Configs.tripicon);
	}

	@Test
	public void editingOnlyTheTitleAfterARestartKeepsTheTripsCoverLayout() throws Exception {
		launcher.launch();
		Trip trip = recordTrip("15", "西湖慢走");
		trip.mode = 3;
		db().updateOneTripCoverData(trip.id, trip);
		launcher = new Launcher();
		row(openMyTrips(launcher), 0).findViewById(R.id.b2).performClick();
		Activity edit = launcher.follow(launcher.settle());
		// The layout screen opens on the trip's own layout; closing it without a choice changes nothing.
		edit.findViewById(R.id.changcover).performClick();
		Activity mode = launcher.follow(launcher.settle());
		GridView layouts = (GridView) mode.findViewById(R.id.defaultimgslist);
		assertEquals(View.VISIBLE, layouts.getAdapter().getView(2, null, layouts).findViewById(R.id.vip_view).getVisibility());
		mode.findViewById(R.id.ok).performClick();
		((EditText) edit.findViewById(R.id.triptitle)).setText("西湖一圈");
		edit.findViewById(R.id.ok).performClick();
		assertEquals(3, db().queryOneTripData(trip.tripid)[0].mode);

		// A trip saved next, its layout not picked, starts from the first layout.
		Trip next = recordTrip("16", "断桥");
		Activity save = launcher.follow(new Intent(edit, SaveView.class).putExtra("tripid", next.tripid));
		tap(save, R.id.save);
		assertEquals(1, db().queryOneTripData(next.tripid)[0].mode);
	}

	@Test
	public void startOffersToResumeAnUnfinishedTripOrStartsANewOne() throws Exception {
		launcher.launch();
		recordTrip("15", "西湖慢走");
		launcher = new Launcher();
		Activity screen = openMyTrips(launcher);
		screen.findViewById(R.id.start).performClick();
		assertEquals(ChooseTypeView.class.getName(), launcher.settle().getComponent().getClassName());

		db().goontrip(DEVICE + "20261215090000");
		launcher = new Launcher();
		screen = openMyTrips(launcher);
		screen.findViewById(R.id.start).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.unfinishtrip), shadowOf(ask).getMessage().toString());
		confirm();
		assertEquals(StarttripView.class.getName(), launcher.settle().getComponent().getClassName());
		assertEquals(DEVICE + "20261215090000", Configs.tripid);
		assertEquals(95, Configs.time);
	}

	@Test
	public void mapShowsTheWholeTrackAndAMarkerTapOpensItsOwnMoment() throws Exception {
		Activity moments = openTrip(null);
		moments.findViewById(R.id.map).performClick();
		com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) moments.findViewById(R.id.mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(moments.getString(R.string.list), ((TextView) moments.findViewById(R.id.map)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Track and markers, drawn once; every moment's point is on the screen.
		assertEquals(2, map.getOverlays().size());
		map.draw(new android.graphics.Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		for (Moment m : db().queryAllMomentDataasc(DEVICE + "20261215090000")) {
			String[] at = m.coordinate.split(",");
			android.graphics.Point p = map.getProjection().toPixels(com.baidu.mapapi.CoordinateConvert.bundleDecode(
					com.baidu.mapapi.CoordinateConvert.fromGcjToBaidu(new com.baidu.mapapi.GeoPoint(
							(int) (Double.parseDouble(at[1]) * 1E6), (int) (Double.parseDouble(at[0]) * 1E6)))), new android.graphics.Point());
			assertTrue(m.coordinate + " at " + p, p.x >= 0 && p.x < map.getWidth() && p.y >= 0 && p.y < map.getHeight());
			if (m.momentid.endsWith("094000")) {
				// A tap on the last moment's picture marker (drawn above its point) opens the last moment.
				int y = p.y - BitmapFactory.decodeResource(moments.getResources(), R.drawable.location_photo).getHeight() / 2 - 5;
				map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, p.x, y, 0));
				map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, p.x, y, 0));
			}
		}
		Intent detail = launcher.settle();
		assertEquals(LocMomentDetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("index", -1));
		View last = launcher.follow(detail).getWindow().getDecorView();
		assertEquals(moments.getString(R.string.unknow), text(last, R.id.address_view));
		assertEquals(moments.getString(R.string.noinfo), text(last, R.id.show_des));
	}

	@Test
	public void galleryShowsEachMomentAndATapSwitchesItsBars() throws Exception {
		Activity moments = openTrip(null);
		list(moments).performItemClick(row(moments, 1), 1, 1);
		Activity gallery = launcher.follow(launcher.settle());
		assertEquals(LocMomentDetailView.class, gallery.getClass());
		View screen = gallery.getWindow().getDecorView();
		assertEquals("苏堤", text(screen, R.id.address_view));
		assertEquals(gallery.getString(R.string.noinfo), text(screen, R.id.show_des));
		assertEquals("7s''", text(screen, R.id.audio_img));
		android.widget.Gallery pages = (android.widget.Gallery) gallery.findViewById(R.id.img_area);
		pages.onSingleTapUp(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.menubar).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.bto_view).getVisibility());
		pages.onSingleTapUp(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(View.GONE, gallery.findViewById(R.id.menubar).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.bto_view).getVisibility());
		MomentsTest.fling(pages, 300, 20);
		assertEquals("吃了一碗片儿川", text(screen, R.id.show_des));
		assertEquals("第3,共4个", text(screen, R.id.moment_times));
		MomentsTest.fling(pages, 20, 300);
		assertEquals("第2,共4个", text(screen, R.id.moment_times));
	}

	@Test
	public void editingAMomentSavesNewTextPhotoAndNoVoice() throws Exception {
		Activity moments = openTrip(null);
		row(moments, 1).findViewById(R.id.m1).performClick();
		Activity edit = launcher.follow(launcher.settle());
		assertEquals(EditMomentView.class, edit.getClass());
		assertTrue(moments.isFinishing());
		EditText keyword = (EditText) edit.findViewById(R.id.keyword);
		keyword.requestFocus();
		keyword.setText("湖边的风");
		keyword.setSelection(keyword.length());
		edit.findViewById(R.id.tip1).performClick();
		GridView faces = (GridView) edit.findViewById(R.id.imglist);
		assertEquals(92, faces.getAdapter().getCount());
		faces.performItemClick(faces.getAdapter().getView(5, null, faces), 5, 5);
		edit.findViewById(R.id.delado).performClick();
		// A new photo from the camera.
		edit.findViewById(R.id.rephoto).performClick();
		edit.findViewById(R.id.creama).performClick();
		Intent camera = launcher.settle();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		android.net.Uri target = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF5FAF5F);
		new File(target.getPath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(target.getPath());
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delimg).getVisibility());
		// The place: the server's places nearest to where the moment was taken.
		edit.findViewById(R.id.curplace).performClick();
		Activity places = launcher.follow(launcher.settle());
		assertEquals(CurPlaceView.class, places.getClass());
		ListView plist = (ListView) places.findViewById(R.id.plist);
		View nearest = plist.getAdapter().getView(0, null, plist);
		String place = text(nearest, R.id.ads);
		plist.performItemClick(nearest, 0, 0);
		places.findViewById(R.id.save).performClick();
		assertTrue(places.isFinishing());
		// The editor comes back to the front.
		android.app.Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(edit);
		instrumentation.callActivityOnResume(edit);
		assertEquals(place, ((TextView) edit.findViewById(R.id.curplace)).getText().toString());
		edit.findViewById(R.id.save).performClick();
		Intent back = launcher.settle();
		assertEquals(LocMomentView.class.getName(), back.getComponent().getClassName());
		Moment saved = db().queryAllMomentDataasc(DEVICE + "20261215090000")[1];
		assertEquals("湖边的风[f05]", saved.describe);
		assertNull(saved.audio);
		assertEquals(target.getPath(), saved.pic);
		assertEquals("0", saved.mark);
		assertEquals(place, saved.linkedplace);
	}

	@Test
	public void aDeletedPhotoStaysDeletedWhenTheCameraIsCancelledAndASecondSaveKeepsTheVoiceClip() throws Exception {
		Configs.voicePath = null;
		Activity moments = openTrip(null);
		row(moments, 0).findViewById(R.id.m1).performClick();
		Activity edit = launcher.follow(launcher.settle());
		edit.findViewById(R.id.delimg).performClick();
		edit.findViewById(R.id.rephoto).performClick();
		edit.findViewById(R.id.creama).performClick();
		shadowOf(edit).receiveResult(launcher.settle(), Activity.RESULT_CANCELED, null);
		edit.findViewById(R.id.save).performClick();
		moments = launcher.follow(launcher.settle());
		assertNull(db().queryAllMomentDataasc(DEVICE + "20261215090000")[0].pic);

		for (int save = 0; save < 2; save++) {
			row(moments, 1).findViewById(R.id.m1).performClick();
			edit = launcher.follow(launcher.settle());
			edit.findViewById(R.id.save).performClick();
			moments = launcher.follow(launcher.settle());
		}
		Moment voice = db().queryAllMomentDataasc(DEVICE + "20261215090000")[1];
		assertEquals(FileUtils.aduiofileStorageDir + "v15.amr", voice.audio);
		assertEquals("7", voice.momentmark);
	}

	@Test
	public void holdingTheVoiceButtonRecordsANewClipThatIsSavedWithItsLength() throws Exception {
		Activity moments = openTrip(null);
		row(moments, 2).findViewById(R.id.m1).performClick();
		Activity edit = launcher.follow(launcher.settle());
		View hold = edit.findViewById(R.id.menu2);
		assertEquals(edit.getString(R.string.laly), ((TextView) hold).getText().toString());
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		launcher.settle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.startrecord).getVisibility());
		Thread.sleep(2200);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		int seconds = Configs.recordtime;
		assertTrue(seconds >= 2);
		assertEquals("\u3000" + seconds + "s''", ((TextView) edit.findViewById(R.id.aleradyadu)).getText().toString());
		assertEquals(edit.getString(R.string.replayrecode), ((TextView) hold).getText().toString());
		edit.findViewById(R.id.save).performClick();
		Moment saved = db().queryAllMomentDataasc(DEVICE + "20261215090000")[2];
		assertTrue(saved.audio, saved.audio.startsWith(FileUtils.aduiofileStorageDir) && saved.audio.endsWith(".amr"));
		assertEquals(String.valueOf(seconds), saved.momentmark);
		assertEquals("吃了一碗片儿川", saved.describe);
	}
}
