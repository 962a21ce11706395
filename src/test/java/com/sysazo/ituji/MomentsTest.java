package com.sysazo.ituji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.sysazo.ituji.domain.CommentInfo;
import com.sysazo.ituji.multimedia.ImageUtil;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.ui.MomentDetailView;
import com.sysazo.ituji.ui.MomentPinlunListView;
import com.sysazo.ituji.ui.MomentView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A server trip's moments: the list, voice clips, the map, likes, and the full-screen gallery. */
public class MomentsTest extends TripScreensTest {

	/** From Home, the trip 西湖一日's page, then a tap on its cover. */
	private Activity moments(String email, String password) throws Exception {
		Activity page = openTrip(home(email, password), "西湖一日");
		return tapAndFollow(page.findViewById(R.id.icon_view));
	}

	private static View row(Activity moments, int position) {
		ListView list = (ListView) moments.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	/** The voice clip's cache path, with nothing cached there yet; the device's player knows a 3 s clip at that path. */
	private static String uncachedClip() {
		String clip = FileUtils.audio + "voice_86000000000000120240402095000.wav";
		new File(clip).delete();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return clip;
	}

	/** The server holds each download until the latch opens (10 s at most). */
	private void holdDownloads(CountDownLatch held) {
		server.onFile = name -> {
			try {
				return held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return false;
			}
		};
	}

	@Test
	public void listShowsEachMomentsPictureTextPlaceAndCounts() throws Exception {
		Activity moments = moments(null, null);
		assertEquals(MomentView.class, moments.getClass());
		assertEquals(3, ((ListView) moments.findViewById(R.id.listview)).getAdapter().getCount());
		View first = row(moments, 0);
		assertEquals("04-02 09:20", text(first, R.id.time_view));
		assertEquals("早上人还不多", text(first, R.id.des_view));
		assertEquals("断桥残雪", text(first, R.id.address_view));
		assertEquals("11", text(first, R.id.moment_count_view));
		assertEquals("2", text(first, R.id.like_count_view));
		assertEquals(View.VISIBLE, first.findViewById(R.id.icon_view).getVisibility());
		// The voice moment has no picture and offers its clip.
		View voice = row(moments, 1);
		assertEquals(View.GONE, voice.findViewById(R.id.icon_view).getVisibility());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.tip_view).getVisibility());
		launcher.settle();
		snapshot(moments, "moment");
	}

	@Test
	public void voiceClipIsDownloadedThenPlayed() throws Exception {
		Activity moments = moments(null, null);
		String clip = uncachedClip();
		View voice = row(moments, 1);
		// A download that fails leaves no file behind that would pass for the clip.
		server.onFile = name -> false;
		voice.findViewById(R.id.audio_img).performClick();
		until("download failed", () -> moments.getString(R.string.neterr).equals(toast()));
		assertFalse(new File(clip).exists());
		// The next tap downloads the clip off the main thread: the tap returns while the server holds it.
		CountDownLatch held = new CountDownLatch(1);
		holdDownloads(held);
		voice.findViewById(R.id.audio_img).performClick();
		assertEquals(View.VISIBLE, voice.findViewById(R.id.tip_view).getVisibility());
		held.countDown();
		until("played", () -> voice.findViewById(R.id.slayout).getVisibility() == View.VISIBLE);
		byte[] wav = Files.readAllBytes(new File(clip).toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertEquals(View.GONE, voice.findViewById(R.id.tip_view).getVisibility());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.slayout).getVisibility());
		assertEquals("3s''", text(voice, R.id.audio_des));
	}

	@Test
	public void detailDownloadsTheVoiceClipOffTheMainThreadThenPlaysIt() throws Exception {
		Activity moments = moments(null, null);
		((ListView) moments.findViewById(R.id.listview)).performItemClick(row(moments, 1), 1, 1);
		Activity detail = launcher.follow(launcher.settle());
		uncachedClip();
		CountDownLatch held = new CountDownLatch(1);
		holdDownloads(held);
		detail.findViewById(R.id.audio_img).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tip_view).getVisibility());
		held.countDown();
		until("played", () -> detail.findViewById(R.id.slayout).getVisibility() == View.VISIBLE);
		assertEquals("3s''", text(detail, R.id.audio_des));
	}

	@Test
	public void mapShowsTheTrackAndAMarkerOpensItsMoment() throws Exception {
		Activity moments = moments(null, null);
		// The last moment has no place, so it gets no marker; the others still open their own moment.
		Configs.moments.get(2).coordinate = "";
		moments.findViewById(R.id.map).performClick();
		launcher.settle();
		MapView map = (MapView) moments.findViewById(R.id.mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(moments.getString(R.string.list), text(moments, R.id.map));
		assertEquals(2, map.getOverlays().size());
		snapshot(moments, "moment_map");

		// The voice moment 湖边的风 (120.142, 30.246): its icon stands above its point.
		Point p = map.getProjection().toPixels(CoordinateConvert.bundleDecode(
				CoordinateConvert.fromGcjToBaidu(new GeoPoint(30246000, 120142000))), new Point());
		Bitmap icon = ImageUtil.getBestBitmap(moments, R.drawable.location_voice, 1);
		int y = p.y - icon.getHeight() / 2 - 5;
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x, y, 0));
		Intent detail = launcher.settle();
		assertStarts(MomentDetailView.class, detail);
		assertEquals(1, detail.getIntExtra("index", -1));
	}

	@Test
	public void mapOfATrackWithNoPointStaysOnTheDefaultCentreAndAnEmptyPartIsRead() throws Exception {
		Activity page = openTrip(home(null, null), "西湖一日");
		Activity moments = tapAndFollow(page.findViewById(R.id.icon_view));
		Configs.paths = new StringBuffer();
		moments.findViewById(R.id.map).performClick();
		launcher.settle();
		MapView map = (MapView) moments.findViewById(R.id.mapview);
		assertEquals(12, map.getZoomLevel());
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2),
				map.getProjection().toPixels(new GeoPoint(39922320, 116350090), new Point()));
		// A track entry with an empty part.
		moments = tapAndFollow(page.findViewById(R.id.icon_view));
		Configs.paths = new StringBuffer(",30.246#120.148,30.258");
		moments.findViewById(R.id.map).performClick();
		launcher.settle();
		assertEquals(View.VISIBLE, moments.findViewById(R.id.mapview).getVisibility());
	}

	@Test
	public void likeAMomentCountsOnce() throws Exception {
		Activity moments = moments("zhao@example.com", "zhao2024");
		row(moments, 0).findViewById(R.id.like_count_view).performClick();
		launcher.settle();
		assertEquals(moments.getString(R.string.votesuccess), toast());
		assertEquals("3", text(row(moments, 0), R.id.like_count_view));
		row(moments, 0).findViewById(R.id.like_count_view).performClick();
		launcher.settle();
		assertEquals(moments.getString(R.string.repatevote), toast());
	}

	@Test
	public void galleryTapShowsTheMenuSwipeSaveAndLike() throws Exception {
		Activity moments = moments("zhao@example.com", "zhao2024");
		ListView list = (ListView) moments.findViewById(R.id.listview);
		list.performItemClick(row(moments, 0), 0, 0);
		Activity detail = launcher.follow(launcher.settle());
		assertEquals(MomentDetailView.class, detail.getClass());
		assertEquals("断桥残雪", text(detail, R.id.address_view));
		assertEquals("早上人还不多", text(detail, R.id.show_des));
		assertEquals("第1,共3个", text(detail, R.id.moment_times));
		assertEquals(View.GONE, detail.findViewById(R.id.menubar).getVisibility());
		snapshot(detail, "moment_detail");

		View gallery = detail.findViewById(R.id.img_area);
		long down = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 200, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		launcher.settle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.menubar).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bto_view).getVisibility());
		snapshot(detail, "moment_detail_menu");

		detail.findViewById(R.id.menu2).performClick();
		assertEquals(detail.getString(R.string.savephoto), toast());
		detail.findViewById(R.id.menu3).performClick();
		launcher.settle();
		assertEquals(detail.getString(R.string.votesuccess), toast());
		assertEquals(" (3)", text(detail, R.id.menu3));
		detail.findViewById(R.id.menu1).performClick();
		Intent comments = launcher.settle();
		assertStarts(MomentPinlunListView.class, comments);
		assertEquals(11, ((CommentInfo) comments.getSerializableExtra("commentinfo")).commentnum);
		// One comment, back to the moment, then the screen goes off and on: it counts once.
		write(launcher.follow(comments), "我也想去", -1);
		android.app.Instrumentation instrumentation = ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnResume(detail);
		instrumentation.callActivityOnPause(detail);
		instrumentation.callActivityOnResume(detail);
		assertEquals(" (12)", text(detail, R.id.menu1));
		instrumentation.callActivityOnResume(moments);
		assertEquals("12", text(row(moments, 0), R.id.moment_count_view));

		// A fling to the left shows the next moment, and one to the right the first again.
		fling(gallery, 300, 20);
		assertEquals("苏堤春晓", text(detail, R.id.address_view));
		assertEquals("第2,共3个", text(detail, R.id.moment_times));
		assertEquals(detail.getString(R.string.noinfo), text(detail, R.id.show_des));
		fling(gallery, 20, 300);
		assertEquals("断桥残雪", text(detail, R.id.address_view));
		assertEquals("第1,共3个", text(detail, R.id.moment_times));
	}

	static void fling(View gallery, int fromX, int toX) {
		long down = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, 200, 0));
		// The gallery scrolls frame by frame, each frame posting the next at once: let the clock run under it.
		for (int i = 0; i < 50; i++) {
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
