// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): acts as an installed client that accepts every message and answers it as sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** The requests the client took, oldest first: what the person finds in WeChat. */
	public static final List<BaseReq> received = new ArrayList<BaseReq>();

	/** Extras of the intent by which the client starts the app's entry activity with a request of its own. */
	public static final String COMMAND = "wx_command", EXT_INFO = "wx_ext_info";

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
	 * and each sendReq is answered to it with ERR_OK on the main thread; an intent carrying
	 * COMMAND hands the client's own request to the handler.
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
			received.add(req);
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
			int command = intent.getIntExtra(COMMAND, 0);
			if (command == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
				handler.onReq(new BaseReq() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX;
					}
				});
			} else if (command == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
				WXAppExtendObject data = new WXAppExtendObject();
				data.extInfo = intent.getStringExtra(EXT_INFO);
				ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
				req.message = new WXMediaMessage();
				req.message.mediaObject = data;
				handler.onReq(req);
			}
		}
	}
}
