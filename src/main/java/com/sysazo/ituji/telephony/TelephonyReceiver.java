package com.sysazo.ituji.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

public class TelephonyReceiver extends BroadcastReceiver {
	public static final String NEW_MESSAGE_ACTION = "com.sysazo.ituji.SMS_RECEIVED";
	public static final String MESSAGE_KEY = "message";
	private static final String mACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 一般包括接打电话、短信接收
		// 注册广播接收,以在打电话时获取电话状态
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers on every broadcast. getInstance always returns the same listener, so the same
		// object is registered again each time.
		mTelephonyMgr.listen(TelphoneListener.getInstance(context),
				PhoneStateListener.LISTEN_CALL_STATE);

		// The listener records a number only when a call rings, so outgoing numbers are taken from
		// this broadcast instead.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) { // 打电话时广播
			// 获取电话号码
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (phoneNumber == null) // 处理没有号码的情况
				phoneNumber = TelphoneListener.UNKNOWN;
			TelphoneListener.phone_info[0] = phoneNumber;
			// 标志为拨打
			TelphoneListener.phone_info[3] = TelphoneListener.CALLOUT;
		} else if (intent.getAction().equals(mACTION)) {
			// 接收短信时广播
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] myOBJpdus = (Object[]) bundle.get("pdus"); // 获取短信内容
				SmsMessage[] messages = new SmsMessage[myOBJpdus.length];
				for (int i = 0; i < myOBJpdus.length; i++) {
					messages[i] = SmsMessage
							.createFromPdu((byte[]) myOBJpdus[i]);
				}
				String number = null;
				String message = null;
				// Only the last PDU's sender and body survive the loop, so a message split across
				// several PDUs is not joined.
				for (SmsMessage currentMessage : messages) {
					number = currentMessage.getDisplayOriginatingAddress(); // 发送者号码 
					message = currentMessage.getDisplayMessageBody(); // 获取短信内容 
				}
				String time = new StringBuilder(String.valueOf(System
						.currentTimeMillis())).toString();// 接收时间，系统发送的短信有一定的延迟
				String[] info = new String[] { number, message, time }; // 将信息转化为字符串数组在广播中传递，结果为1.number,2.message,3.time
				if (info.length == 3) {
					Intent msgIntent = new Intent();
					msgIntent.setAction(NEW_MESSAGE_ACTION);
					// setPackage restricts delivery of this broadcast to this app.
					msgIntent.setPackage(context.getPackageName());
					msgIntent.putExtra(MESSAGE_KEY, info);
					context.sendBroadcast(msgIntent); // 发送广播通知短信到来
				}
			}
		}
	}
}
