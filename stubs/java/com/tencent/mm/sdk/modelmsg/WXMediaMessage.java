package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** Stand-in for the WeChat SDK's shared message. */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap itself; WeChat's SDK compresses it into thumbData bytes.
	 */
	public void setThumbImage(Bitmap bitmap) {
		thumb = bitmap;
	}
}
