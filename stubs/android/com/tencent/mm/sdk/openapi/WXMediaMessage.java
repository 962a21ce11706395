// Stand-in for the WeChat SDK's WXMediaMessage (not served by any registry): a shared message and its media object.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

	/** Common type of the media a message can carry (text, app data). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;
	private Bitmap thumb;

	public void setThumbImage(Bitmap bitmap) {
		this.thumb = bitmap;
	}
}
