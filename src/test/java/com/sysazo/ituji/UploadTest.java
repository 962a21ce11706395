package com.sysazo.ituji;

import static com.sysazo.ituji.LocalTripsTest.DEVICE;
import static com.sysazo.ituji.LocalTripsTest.list;
import static com.sysazo.ituji.LocalTripsTest.openMyTrips;
import static com.sysazo.ituji.LocalTripsTest.recordTrip;
import static com.sysazo.ituji.LocalTripsTest.row;
import static com.sysazo.ituji.RecordTripTest.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.CreateKmlThread;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.ImageUpload;
import com.sysazo.ituji.ui.ShowThreadView;
import com.sysazo.ituji.ui.StarttripView;
import com.sysazo.ituji.ui.UploadSetView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.Predicate;

import stubserver.Server;

/** Uploading a trip from the device, the upload queue, and the trip file and states the upload rests on. */
public class UploadTest extends AppTest {
	private static final String TRIP = DEVICE + "20261215090000";

	/** First run, then lin's remembered login, and a trip recorded on the 15th. */
	private Trip signedInWithATrip() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		return recordTrip("15", "西湖慢走");
	}

	private static int state() {
		return db().queryOneTripData(TRIP)[0].upstate;
	}

	/** A new start, my trips, then the trip's upload button. */
	private Activity uploadScreen() throws Exception {
		launcher = new Launcher();
		row(openMyTrips(launcher), 0).findViewById(R.id.b1).performClick();
		Activity set = launcher.follow(launcher.settle());
		assertEquals(UploadSetView.class, set.getClass());
		return set;
	}

	/** The upload screen, then its button. */
	private Activity upload() throws Exception {
		Activity set = uploadScreen();
		send(set);
		return set;
	}

	/** The upload button; on the phone's mobile network the user confirms. */
	private void send(Activity set) throws Exception {
		set.findViewById(R.id.ok).performClick();
		assertEquals(set.getString(R.string.upnetinfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		LocalTripsTest.confirm();
		launcher.settle();
	}

	private byte[] served(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void uploadedTripIsServedBackWithItsMomentsTrackAndFiles() throws Exception {
		signedInWithATrip();
		Activity set = upload();
		AlertDialog queued = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.alreadyadd), shadowOf(queued).getMessage().toString());
		until("trip uploaded", () -> state() == 5);
		for (Moment m : db().queryAllMomentDataasc(TRIP)) {
			assertEquals(1, m.upstate);
		}
		// The photos and the voice clip are served back under the names the upload gave them: uid, the moment's
		// time and, for a photo, its place in the upload (newest first).
		assertArrayEquals(Files.readAllBytes(new File(FileUtils.PhotoStorageDir + "p15a.jpg").toPath()),
				served("/files/10001" + "20261215091000" + "3.jpg"));
		assertArrayEquals(Files.readAllBytes(new File(FileUtils.aduiofileStorageDir + "v15.amr").toPath()),
				served("/files/10001" + "20261215092000" + ".amr"));

		// The server's copy has the moments and the track of the trip file.
		com.sysazo.ituji.domain.MomentInfo copy = new com.google.gson.Gson().fromJson(new String(
				served("/servlet/MomentList?TripID=" + TRIP + "&UID=10001&tag=320_480"), "UTF-8"), com.sysazo.ituji.domain.MomentInfo.class);
		assertEquals(4, copy.moments.size());
		assertEquals("120.145,30.245,12.0#120.15,30.25,12.0#120.155,30.255,12.0#", copy.paths);
		queued.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity myTrips = launcher.follow(launcher.settle());
		View row = row(myTrips, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.uploaded).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.b2).getVisibility());
	}

	@Test
	public void aTripRecordedThroughTheAppIsListedUploadedAndInHomesNewestList() throws Exception {
		rememberLogin("lin@example.com", "pass123");
		// The SD card holds this install's coordinate offset table.
		new File("/sdcard/iTuji/DB").mkdirs();
		try (InputStream table = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.offset10)) {
			Files.copy(table, new File("/sdcard/iTuji/DB/offset10.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		launcher = new Launcher();
		Activity home = launcher.launch();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();

		// Recording: a trip type, the first position, two GPS fixes and a photo, then the end.
		home.findViewById(R.id.start).performClick();
		Activity type = launcher.follow(launcher.settle());
		type.findViewById(R.id.image2).performClick();
		launcher.follow(launcher.settle());
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.9100, 116.4000));
		Activity trip = launcher.follow(launcher.settle());
		assertEquals(StarttripView.class, trip.getClass());
		String tripid = Configs.tripid;
		((LegacyLocationManagerShadow) shadowOf(lm)).simulateSatellites(4);
		for (double lat : new double[] { 39.9100, 39.910045 }) {
			Thread.sleep(250);
			shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, 116.4000));
			shadowOf(Looper.getMainLooper()).idle();
		}
		trip.findViewById(R.id.menu2).performClick();
		Intent camera = launcher.settle();
		String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		new File(shot).getParentFile().mkdirs();
		Files.copy(new File(FileUtils.PhotoStorageDir + "p15a.jpg").toPath(), new File(shot).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(trip).receiveResult(camera, Activity.RESULT_OK, null);
		trip.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		((ViewGroup) trip.findViewById(R.id.composer_buttons_wrapper)).getChildAt(2).performClick();
		Activity save = launcher.follow(launcher.settle());
		((EditText) save.findViewById(R.id.triptitle)).setText("故宫一日");
		save.findViewById(R.id.save).performClick();
		Activity set = launcher.follow(launcher.settle());
		assertEquals(UploadSetView.class, set.getClass());

		// Listed in my trips, uploaded from its row.
		set.findViewById(R.id.location).performClick();
		Activity myTrips = launcher.follow(launcher.settle());
		assertEquals("故宫一日", text(row(myTrips, 0), R.id.title_view));
		row(myTrips, 0).findViewById(R.id.b1).performClick();
		send(launcher.follow(launcher.settle()));
		until("recorded trip uploaded", () -> db().queryOneTripData(tripid)[0].upstate == 5);

		launcher = new Launcher();
		home = launcher.launch();
		home.findViewById(R.id.menu_list).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newest).performClick();
		launcher.settle();
		ListView homeList = (ListView) home.findViewById(R.id.listview);
		assertEquals("故宫一日", text(homeList.getAdapter().getView(1, null, homeList), R.id.title_view));
	}

	@Test
	public void aTripForMyEyesOnlyIsAmongTheOwnersPrivateTripsAndNotInTheNewestList() throws Exception {
		signedInWithATrip();
		Activity set = uploadScreen();
		set.findViewById(R.id.p3).performClick();
		assertEquals(View.GONE, set.findViewById(R.id.sharelayout).getVisibility());
		send(set);
		until("trip uploaded", () -> state() == 5);
		assertEquals(1, db().queryOneTripData(TRIP)[0].publishstatus);
		launcher = new Launcher();
		Activity home = launcher.launch();
		home.findViewById(R.id.menu_list).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newest).performClick();
		launcher.settle();
		ListView homeList = (ListView) home.findViewById(R.id.listview);
		for (int i = 1; i < homeList.getAdapter().getCount() - homeList.getFooterViewsCount(); i++) {
			assertTrue(!"西湖慢走".equals(text(homeList.getAdapter().getView(i, null, homeList), R.id.title_view)));
		}
		// It is among the private trips of the owner's profile.
		home.findViewById(R.id.menu).performClick();
		home.findViewById(R.id.center).performClick();
		Activity center = launcher.follow(launcher.settle());
		center.findViewById(R.id.pritrip).performClick();
		Activity mine = launcher.follow(launcher.settle());
		assertEquals("西湖慢走", text(row(mine, 0), R.id.title_view));
	}

	@Test
	public void aBoundWeiboGetsThePublicTripWithItsCover() throws Exception {
		signedInWithATrip();
		launcher = new Launcher();
		Activity myTrips = openMyTrips(launcher);
		ShareTest.bind(com.share.sns.SNSType.SINA, "林小舟在路上");
		row(myTrips, 0).findViewById(R.id.b1).performClick();
		Activity set = launcher.follow(launcher.settle());
		ListView weibos = (ListView) set.findViewById(R.id.loginlistview);
		View sina = weibos.getChildAt(0);
		assertEquals("林小舟在路上", text(sina, R.id.username));
		assertEquals(View.VISIBLE, sina.findViewById(R.id.sharecheck).getVisibility());
		send(set);
		until("trip uploaded", () -> state() == 5);
		until("shared", () -> server.snsPosts().size() == 1);
		Map<String, Object> post = server.snsPosts().get(0);
		assertEquals("sina", post.get("site"));
		assertEquals(set.getString(R.string.gs) + "西湖慢走 http://www.travelnotes.example/index.php/tripsinfo/index/trips/" + TRIP, post.get("text"));
		assertArrayEquals(Files.readAllBytes(new File(FileUtils.PhotoStorageDir + "p15a.jpg").toPath()), (byte[]) post.get("picture"));
	}

	@Test
	public void recheckOfAnUploadedTripSaysSoOrSendsItAgainWhenTheServerLacksIt() throws Exception {
		signedInWithATrip();
		upload();
		until("trip uploaded", () -> state() == 5);
		launcher = new Launcher();
		Activity myTrips = openMyTrips(launcher);
		row(myTrips, 0).findViewById(R.id.b1).performClick();
		launcher.settle();
		assertEquals(myTrips.getString(R.string.alreadyupload), ShadowToast.getTextOfLatestToast());

		// Against a server that has never seen it, the trip and its moments start over.
		server.stop();
		server = Server.start(0);
		System.setProperty("ituji.server", "http://127.0.0.1:" + server.port());
		row(myTrips, 0).findViewById(R.id.b1).performClick();
		Intent again = launcher.settle();
		assertEquals(UploadSetView.class.getName(), again.getComponent().getClassName());
		assertEquals(0, state());
		assertEquals(0, db().queryAllMomentDataasc(TRIP)[0].upstate);
	}

	@Test
	public void aFailedCheckLeavesTheUploadPossible() throws Exception {
		signedInWithATrip();
		Activity set = uploadScreen();
		int port = server.port();
		server.stop();
		send(set);
		until("check failed", () -> set.getString(R.string.neterr).equals(ShadowToast.getTextOfLatestToast()));
		server = Server.start(port);
		send(set);
		until("trip uploaded", () -> state() == 5);
	}

	@Test
	public void queueRetriesAfterAFailureThenPausesAndResumes() throws Exception {
		signedInWithATrip();
		// The second photo cannot be read (the card was taken out): that moment fails, the trip is left at 3.
		File photo = new File(FileUtils.PhotoStorageDir + "p15b.jpg");
		File away = new File(FileUtils.PhotoStorageDir + "p15b.away");
		assertTrue(photo.renameTo(away));
		Activity set = upload();
		until("upload failed", () -> state() == 3);
		// Only the moment whose photo could not be sent waits; the text moment went in the trip file.
		Moment[] moments = db().queryAllMomentDataasc(TRIP);
		assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(moments[0].upstate, moments[1].upstate, moments[2].upstate, moments[3].upstate));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity queue = launcher.follow(launcher.settle());
		assertEquals(ShowThreadView.class, queue.getClass());
		launcher.settle();
		View row = list(queue).getChildAt(0) != null ? list(queue).getChildAt(0) : row(queue, 0);
		assertEquals(queue.getString(R.string.up8), text(row, R.id.ptext));

		assertTrue(away.renameTo(photo));
		row.findViewById(R.id.upset).performClick();
		launcher.settle();
		until("trip uploaded on retry", () -> state() == 5);

		// An upload that was under way when the app was closed: pause, then resume it.
		db().updateTripState(2, TRIP);
		db().upTripmomentstatus(0, TRIP);
		until("queue shows it uploading", () -> list(queue).getAdapter().getCount() == 1
				&& text(row(queue, 0), R.id.ptext).startsWith(queue.getString(R.string.up4)));
		row = row(queue, 0);
		row.findViewById(R.id.upset).performClick();
		LocalTripsTest.confirm();
		assertEquals(4, state());
		until("queue shows it paused", () -> text(row(queue, 0), R.id.ptext).startsWith(queue.getString(R.string.up6)));
		row = row(queue, 0);
		row.findViewById(R.id.upset).performClick();
		until("trip uploaded on resume", () -> state() == 5);
		queue.findViewById(R.id.hide).performClick();
	}

	/** An upload the server accepts only where accepted says fails (3); 继续 in the queue, all accepted, ends it (5). */
	private void failThenRetryFromTheQueue(Predicate<String> accepted) throws Exception {
		server.onUpload = accepted;
		upload();
		until("upload failed", () -> state() == 3);
		server.onUpload = id -> true;
		LocalTripsTest.confirm();
		Activity queue = launcher.follow(launcher.settle());
		row(queue, 0).findViewById(R.id.upset).performClick();
		until("trip uploaded on retry", () -> state() == 5);
	}

	@Test
	public void anUploadWhoseMomentsAllFailIsMarkedFailedAndRetriedFromTheQueue() throws Exception {
		signedInWithATrip();
		// Photos and a voice clip only, and the network lost once the trip file is up.
		db().deleteOneMomentData(db().queryAllMomentDataasc(TRIP)[2].id);
		failThenRetryFromTheQueue(id -> id.isEmpty());
		assertArrayEquals(Files.readAllBytes(new File(FileUtils.aduiofileStorageDir + "v15.amr").toPath()),
				served("/files/10001" + "20261215092000" + ".amr"));
	}

	@Test
	public void aTripWhoseTripFileWasRefusedReachesTheServerOnRetryFromTheQueue() throws Exception {
		signedInWithATrip();
		failThenRetryFromTheQueue(id -> !id.isEmpty());
		assertTrue(new String(served("/servlet/MomentList?TripID=" + TRIP + "&UID=10001&tag=320_480"), "UTF-8").contains("断桥"));
	}

	@Test
	public void aPauseWhileTheTripFileGoesUpHolds() throws Exception {
		signedInWithATrip();
		Semaphore tripFile = new Semaphore(0);
		server.onUpload = id -> {
			if (id.isEmpty()) tripFile.acquireUninterruptibly();
			return true;
		};
		upload();
		until("trip file held", tripFile::hasQueuedThreads);
		LocalTripsTest.confirm();
		Activity queue = launcher.follow(launcher.settle());
		until("queue offers the pause", () -> row(queue, 0).findViewById(R.id.upset).hasOnClickListeners());
		row(queue, 0).findViewById(R.id.upset).performClick();
		LocalTripsTest.confirm();
		tripFile.release();
		until("upload ended", () -> Configs.uploading);
		assertEquals(4, state());
		assertEquals(null, db().queryAllMomentforupload(TRIP, 1));
	}

	@Test
	public void aPausedUploadLeavesTheQueueFreeForTheNext() throws Exception {
		signedInWithATrip();
		launcher = new Launcher();
		openMyTrips(launcher);
		new CreateKmlThread(null, TRIP, "10001", RuntimeEnvironment.getApplication(), new Handler(), "Pixel").run();
		db().updateTripState(4, TRIP);
		new ImageUpload(RuntimeEnvironment.getApplication(), new int[3], 2, TRIP, "Pixel", "1").run();
		assertEquals(4, state());
		assertTrue(Configs.uploading);
		db().updateTripState(1, TRIP);
		new ImageUpload(RuntimeEnvironment.getApplication(), new int[3], 2, TRIP, "Pixel", "1").run();
		assertEquals(5, state());
	}

	@Test
	public void tripFileHoldsTheTripItsMomentsAndTheTrackAfterTheFirstPoint() throws Exception {
		launcher.launch();
		recordTrip("15", "西湖 慢走");
		List<Integer> posted = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				posted.add(msg.what);
			}
		};
		new CreateKmlThread(null, TRIP, "10001", RuntimeEnvironment.getApplication(), handler, "Pixel").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(9555), posted);
		String kml = new String(Files.readAllBytes(new File(FileUtils.kmlStorageDir + TRIP + ".kml").toPath()), "UTF-8");
		assertTrue(kml, kml.contains("<Trip UID=\"10001\" TripID=\"" + TRIP + "\" Title=\"%E8%A5%BF%E6%B9%96+%E6%85%A2%E8%B5%B0\""));
		assertTrue(kml, kml.contains("Catalog=\"1\"") && kml.contains("TripLength=\"2350\"") && kml.contains("Device=\"Pixel\""));
		int first = kml.indexOf("MomentID=\"" + DEVICE + "20261215091000\"");
		int last = kml.indexOf("MomentID=\"" + DEVICE + "20261215094000\"");
		assertTrue(kml, first > 0 && last > first);
		assertTrue(kml, kml.contains("LinkedPlace=\"%E6%96%AD%E6%A1%A5%E6%AE%8B%E9%9B%AA\" Mark=\"0\""));
		assertTrue(kml, kml.contains("<Path>120.145,30.245,12.0#120.15,30.25,12.0#120.155,30.255,12.0#</Path>"));
	}
}
