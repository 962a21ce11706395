// Stand-in for the WeChat SDK's Log (not served by any registry): passes the line to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {

	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
