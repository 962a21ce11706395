package com.sysazo.ituji.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Singleton. The static context is the one passed when the instance was first created.
 */
public class TelphoneListener extends PhoneStateListener {

	public static final String UNKNOWN = "未知号码";
	public static final String CALLOUT = "outgoing";
	public static final String INCOMING = "incoming";
	public static final String PHONE_ACTION = "com.sysazo.ituji.PHONE_ACTION";
	public static final String PHONE_KEY = "phone";
	private static Context context;

	// 通话状态
	private static final int IDLE = TelephonyManager.CALL_STATE_IDLE; // 无通话
	private static final int RING = TelephonyManager.CALL_STATE_RINGING; // 响铃状态
	private static final int HOOK = TelephonyManager.CALL_STATE_OFFHOOK; // 摘机状态，拨打或通话中

	private int status = IDLE;
	/**
	 * Static and shared with TelephonyReceiver, which fills slots 0 and 3 for outgoing calls.
	 */
	protected static String[] phone_info = new String[4]; // 0 phone_number,1 start_time,2 end_time,3 incoming/outgoing

	private TelphoneListener(Context con) {
		context = con;
	}

	private static TelphoneListener instance = null;

	public synchronized static TelphoneListener getInstance(Context context) {
		if (instance == null) {
			setInstance(new TelphoneListener(context));
		}
		return instance;
	}

	public static void setInstance(TelphoneListener listener) {
		instance = listener;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case RING: // 电话响起

			status = RING;
			String number = incomingNumber; // 来电号码
			
			//呼入来电
			if (number == null) 
				number = UNKNOWN;
			phone_info[0] = number;
			phone_info[3] = INCOMING;
			break;
		case IDLE:
			// Only OFFHOOK followed by IDLE ends a call. A ring that goes unanswered returns to
			// IDLE without any broadcast.
			if (status == HOOK) { // 如果摘机后空闲即电话结束，记录结束时间
				phone_info[2] = new StringBuilder(String.valueOf(System
						.currentTimeMillis())).toString(); // 结束时间
				Intent mIntent = new Intent();
				mIntent.setAction(PHONE_ACTION);
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra(PHONE_KEY, phone_info);
				context.sendBroadcast(mIntent);
				status = IDLE;
				// A fresh array replaces the one handed to the intent, so the next call starts
				// with empty slots.
				phone_info = new String[4]; // 置空
			}
			break;
		case HOOK:
			status = HOOK;
			// 记录开始时间
			phone_info[1] = new StringBuilder(String.valueOf(System
					.currentTimeMillis())).toString(); // 开始时间

			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

}
