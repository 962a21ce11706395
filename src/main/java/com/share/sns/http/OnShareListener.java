/*
 * Callback that receives the ShareCode outcome of one share attempt.
 */
package com.share.sns.http;

import com.share.sns.ShareCode;

public interface OnShareListener {
	void onShareResult(ShareCode shareCode);
}
