package com.sysazo.ituji.multimedia;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;

/**
 * Records the microphone into an .amr file in the directory set by setRecordStorageDir. It starts
 * with startService and stops on sendMessage(1); then it broadcasts
 * com.sysazo.ituji.RECORD_SUCCESS with the file path in the "record_key" extra, or
 * com.sysazo.ituji.RECORD_ERROR if the recording failed.
 */
public class RecordService extends Service {

	public static boolean isRecording = false;
	private static String recordStorageDir;
	private static Handler handler;

	private MediaRecorder recorder;
	private String recordPath;

	public static void setRecordStorageDir(String dir) {
		recordStorageDir = dir;
	}

	/**
	 * 1 stops the recording. Nothing happens while the service is not running.
	 */
	public static void sendMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					stopRecord();
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (recorder == null) {
			startRecord();
		}
		return START_NOT_STICKY;
	}

	private void startRecord() {
		File dir = new File(recordStorageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recordPath = recordStorageDir + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			recorder.prepare();
			recorder.start();
			isRecording = true;
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			sendBroadcast(new Intent("com.sysazo.ituji.RECORD_ERROR"));
			stopSelf();
		}
	}

	private void stopRecord() {
		if (recorder == null)
			return;
		isRecording = false;
		try {
			recorder.stop();
			Intent intent = new Intent("com.sysazo.ituji.RECORD_SUCCESS");
			intent.putExtra("record_key", recordPath);
			sendBroadcast(intent);
		} catch (RuntimeException e) {
			// stop fails when nothing was recorded.
			new File(recordPath).delete();
			sendBroadcast(new Intent("com.sysazo.ituji.RECORD_ERROR"));
		}
		recorder.release();
		recorder = null;
		stopSelf();
	}

	@Override
	public void onDestroy() {
		handler = null;
		if (recorder != null) {
			isRecording = false;
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
}
