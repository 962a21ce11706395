// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): acts as an installed client that accepts every message and answers it as sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI();
	}

	/**
	 * The real client answers by starting the app's entry activity, whose onCreate/onNewIntent
	 * passes the intent to handleIntent. Here the handler last given to handleIntent is kept,
	 * and each sendReq is answered to it with ERR_OK on the main thread.
	 */
	private static class StandInWXAPI implements IWXAPI {

		/** The first client version that can post to the timeline. */
		private static final int SUPPORT_API = 0x21020001;

		private IWXAPIEventHandler handler = null;
		private Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			final IWXAPIEventHandler target = handler;
			if (target != null) {
				final BaseResp resp = new BaseResp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						target.onResp(resp);
					}
				});
			}
			return true;
		}

		@Override
		public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			this.handler = handler;
		}
	}
}
