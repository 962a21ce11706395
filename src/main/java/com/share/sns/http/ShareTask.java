/*
 * Runs one share request off the calling thread and hands its ShareCode outcome back to a
 * listener. The Builder gathers the service object, token, text and an optional image. run() calls
 * the matching share method and posts the result through a Handler bound to the thread that built
 * the task.
 */
package com.share.sns.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.share.Share4SNS;
import com.share.sns.ShareCode;
import com.share.sns.bean.Token;

import java.net.MalformedURLException;
import java.net.URL;

public final class ShareTask extends Thread {

	private Share4SNS share;
	private Token token;
	private String content;
	private String imagePath;
	private URL imageUrl;
	private OnShareListener onShareListener = null;
	private ShareHandler handler = null;
	private final int FINISH = 0;

	private ShareTask(Builder builder) {
		// Created on the calling thread so the result is delivered back there
		handler = new ShareHandler();
		this.share = builder.share;
		this.token = builder.token;
		this.content = builder.content;
		this.imagePath = builder.imagePath;
		this.imageUrl = builder.imageUrl;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = FINISH;
		// A local path takes priority over a URL; with neither set, only text is shared.
		if (imagePath != null) {
			msg.obj = share.shareImageText(token, content, imagePath);
		} else if (imageUrl != null) {
			msg.obj = share.shareImageText(token, content, imageUrl);
		} else {
			msg.obj = share.shareText(token, content);
		}
		// The message is queued to the handler's thread, so handleMessage and the listener run
		// there rather than on this worker thread.
		handler.sendMessage(msg);
	}

	public OnShareListener getOnShareListener() {
		return onShareListener;
	}

	public void setOnShareListener(OnShareListener onShareListener) {
		this.onShareListener = onShareListener;
	}

	public static class Builder {

		private Share4SNS share;
		private Token token;
		private String content;
		private String imagePath;
		private URL imageUrl;

		public Builder(Share4SNS share, Token token, String content) {
			this.share = share;
			this.token = token;
			this.content = content;
		}

		public ShareTask.Builder localImage(String imagePath) {
			this.imagePath = imagePath;
			return this;
		}

		public ShareTask.Builder networkImage(String imageUrl) {
			URL url = null;
			try {
				url = new URL(imageUrl);
			} catch (MalformedURLException e) {
				Log.e(getClass().getSimpleName(), e.toString());
			}
			// A malformed URL is logged and leaves imageUrl null, so run() then shares text only
			// unless a local image was given.
			this.imageUrl = url;
			return this;
		}

		/**
		 * Must be called on a thread with a Looper, because the constructor creates a Handler that
		 * needs one.
		 */
		public ShareTask build() {
			return new ShareTask(this);
		}
	}

	@Override
	public String toString() {
		return "Thread Name" + this.getName() + "token=" + token + "\n="
				+ content + "\nimagePath=" + imagePath + "\nimageUrl="
				+ imageUrl;
	}

	private class ShareHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				// The result is discarded when no listener is set at delivery time.
				if (onShareListener != null) {
					ShareCode shareCode = (ShareCode) msg.obj;
					onShareListener.onShareResult(shareCode);
				}
				break;
			}
		}
	}
}
