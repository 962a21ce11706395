package com.sysazo.ituji.telephony;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.FileUtils;
import com.sysazo.ituji.tools.NotifyManager;
import com.sysazo.ituji.tools.TimeUtil;
import com.sysazo.ituji.ui.HomeView;

/**
 * Stores the battery level on every change. At 20% or below during an active trip, it offers once
 * to end the trip.
 */
public class BatteryReceiver extends BroadcastReceiver {

	private DBHelper db;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context contexts = context;
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int level = -1;
			// Level stays -1 when the extras are missing or scale is 0, which avoids a division by
			// zero. Note that -1 also passes the 20% check.
			if (rawlevel >= 0 && scale > 0) {
				// Integer percentage, e.g. rawlevel 45 with scale 200 gives 22.
				level = (rawlevel * 100) / scale;
			}
			SharedPreferences.Editor times = context.getSharedPreferences(
					"data", Context.MODE_PRIVATE)
					.edit();
			times.putInt("batterylevel",
					level);
			times.commit();

			if (level <= 20 && Configs.tripid != null) {
				// tanchukuang works as a once-only flag so repeated battery broadcasts show a
				// single dialog. overtrip resets it to 0.
				if (Configs.tanchukuang == 0) {
					Configs.tanchukuang = 1;
					Dialog closeApplication = new AlertDialog.Builder(context)
							.setTitle(R.string.tishi)
							.setMessage(R.string.overtrip)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											OverthisTrip(contexts);
											// 跳转到主界面
											Intent intent = new Intent(
													contexts, HomeView.class);
											// NEW_TASK is needed because the activity is started
											// from a receiver context, not an activity.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											contexts.startActivity(intent);
										}
									}).create();
					// There is no activity window to attach to here, so the dialog uses the system
					// alert window type.
					closeApplication.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					closeApplication.show();
				}
			}
		}
	}

	/**
	 * Order matters: the trip is saved from Configs before overtrip clears those fields.
	 */
	public void OverthisTrip(Context contexts) {
		// 存进本地数据库
		initinserttrip(1, contexts);
		Configs.check = 0;
		Configs.camerafrom = 0;
		overtrip();
		NotifyManager.cancelNotify(contexts, 221);
	}

	// 本地数据库保存行程
	public void initinserttrip(int flag, Context contexts) {
		db = new DBHelper(contexts);
		db.getInstance();
		Trip trip = new Trip();
		trip.tripid = Configs.tripid;
		trip.coordinate = Configs.coordate;
		if (Configs.tripicon != null) {
			String paths = Configs.tripicon.substring(
					Configs.tripicon.lastIndexOf("/") + 1,
					Configs.tripicon.length());
			trip.s_DefaultImage = new StringBuilder(String.valueOf(FileUtils.PhotoStorageDir))
					.append(paths).toString();
		}
		trip.catalog = "0";
		trip.triptime = new StringBuilder(String.valueOf(Configs.minute))
				.toString();
		// Flag 1 stores check 1, flag 2 stores 0 and flag 3 stores 2. Any other flag leaves check
		// at the Trip default.
		if (flag == 1) { // ---标记 代表行程正常结束
			trip.check = 1;
		} else if (flag == 2) {// ---表示自动方式下保存的行程
			trip.check = 0;
		} else if (flag == 3) {// ---表示手动结束的行程
			trip.check = 2;
		}
		trip.triplength = new StringBuilder(String.valueOf(Configs.lengthstrs))
				.toString();
		trip.momentcount = Configs.countstr;
		trip.modifytime = TimeUtil.gettime();
		trip.createtime = Configs.starttriptime;
		trip.picmomentcount = new StringBuilder(String.valueOf(Configs.pictime))
				.toString();
		trip.messagemomentcount = new StringBuilder(
				String.valueOf(Configs.mestime)).toString();
		trip.callmomentcount = new StringBuilder(
				String.valueOf(Configs.calltime)).toString();
		db.updatestarttrip(trip);
	}

	// 当前行程结束后做的操作
	public void overtrip() {
		// The ending trip id is kept in temptripid before tripid is cleared.
		Configs.temptripid = Configs.tripid;
		Configs.startlocstr = null;
		Configs.tripid = null;
		Configs.cell = 0;
		Configs.time = 0;
		Configs.lengthstr = 0.0;
		Configs.lengthstrs = 0;
		Configs.countstr = 0;
		Configs.coordate = null;
		Configs.speed = 0;
		Configs.loc = null;
		Configs.lat = null;
		Configs.minute = 0;
		Configs.tripicon = null;
		Configs.calltime = 0;
		Configs.mestime = 0;
		Configs.pictime = 0;
		Configs.mapcheckmenu = -1;
		Configs.camerafrom = 0;
		Configs.voicePath = null;
		Configs.current = -1;
		Configs.check = 0;
		Configs.goon = 0;
		Configs.showflow = 0;
		Configs.tanchukuang = 0;
	}
}
