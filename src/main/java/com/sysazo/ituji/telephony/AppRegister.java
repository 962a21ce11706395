package com.sysazo.ituji.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Registers the app with the WeChat API each time this broadcast arrives.
		WXAPIFactory.createWXAPI(context, null).registerApp(
				"YOUR_WX_APP_ID");
	}
}
