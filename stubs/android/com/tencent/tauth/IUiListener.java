// Stand-in for the QQ connect SDK's IUiListener (not served by any registry): answer to a login or dialog.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
