// Stand-in for the WeChat SDK's ShowMessageFromWX (not served by any registry): the client's request to show a message.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {

	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
		}
	}
}
