// Stand-in for the WeChat SDK's ConstantsAPI (not served by any registry): request type codes.
package com.tencent.mm.sdk.openapi;

public interface ConstantsAPI {

	int COMMAND_SENDMESSAGE_TO_WX = 1;
	int COMMAND_GETMESSAGE_FROM_WX = 2;
	int COMMAND_SHOWMESSAGE_FROM_WX = 3;
}
