package com.sysazo.ituji.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sysazo.ituji.domain.LoginBean;
import com.sysazo.ituji.network.NetworkState;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.ActivityTread;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.NewTread;
import com.sysazo.ituji.tools.UserAutoLoginTread;

import java.util.Timer;
import java.util.TimerTask;

public class CheckNewsService extends Service {

	private Timer timer;
	private String datas = null;
	private String adatas = null;
	private DBHelper db = null;
	private LoginBean[] loginbeans;
	public static boolean isRunning = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		timer = new Timer();
		// Runs the task at once, then every 5 minutes (5 * 60 * 1000 = 300000 ms) on the timer
		// thread, not the main thread.
		timer.schedule(checknewstimerTask, 0, 5 * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// isRunning is set on start rather than in onCreate, and cleared in onDestroy.
		isRunning = true;
	}

	private TimerTask checknewstimerTask = new TimerTask() {
		@Override
		public void run() {
			Configs.camerafrom = 0;
			// 判断activity的时间 更新活动状态
			String adata = getSharedPreferences("data", Context.MODE_PRIVATE)
					.getString("activitytime", null);
			// An empty stored activitytime is treated like a missing one, so ActivityTread gets
			// null in both cases.
			if (adata != null) {
				if (!adata.equals(""))
					adatas = adata;
				else
					adatas = null;
			} else
				adatas = null;

			ActivityTread checkactivity = new ActivityTread(
					CheckNewsService.this, adatas);
			checkactivity.start();

			boolean netmode = NetworkState
					.isAvailable(getApplicationContext());
			Configs.netmode = netmode;

			String uid = getSharedPreferences("data", Context.MODE_PRIVATE)
					.getString("uid", null);
			// A stored uid means the news check runs. Without one, an auto-login is tried instead.
			if (uid != null) {
				// 判断trendstime 如果存在 就带着 不存在就拿新的数据
				String data = getSharedPreferences("data",
						Context.MODE_PRIVATE).getString("trendstime", null);
				if (data != null) {
					if (!data.equals(""))
						datas = data;
					else
						datas = null;
				} else
					datas = null;

				NewTread checknews = new NewTread(CheckNewsService.this, datas,
						uid);
				checknews.start();
			} else {
				// 判断自动登陆
				int result = getSharedPreferences("data",
						Context.MODE_PRIVATE).getInt("autologin", 0);
				if (result == 1) {
					// 读取本地sqlite 中的用户数据
					db = new DBHelper(CheckNewsService.this);
					db.getInstance();
					loginbeans = db.queryLoginBean();
					// Only the first stored login is used, and only while Configs.net is 0.
					if (loginbeans != null && loginbeans.length > 0) {
						LoginBean lb = loginbeans[0];
						if (Configs.net == 0) {
							UserAutoLoginTread login = new UserAutoLoginTread(
									CheckNewsService.this, lb.email, lb.pwd);
							login.start();
						}
					}
				}
			}
		}
	};
}
