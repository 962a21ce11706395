/*
 * Callback reporting whether a request succeeded, with its result string.
 */
package com.share.sns.http;

public interface OnRequestListener {
	void onFinish(boolean isSuccess, String result);
}
