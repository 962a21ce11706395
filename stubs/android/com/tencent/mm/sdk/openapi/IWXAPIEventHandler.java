// Stand-in for the WeChat SDK's IWXAPIEventHandler (not served by any registry): receives the client's requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
