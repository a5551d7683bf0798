package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's XGPushManager. Keeps the registration, hands arriving messages
 * to the registered callback and recognises activities opened from its notifications.
 */
public class XGPushManager {
	/** Intent extra carrying a message's custom content when its notification is clicked. */
	public static final String EXTRA_CUSTOM_CONTENT = "xg_standin_custom_content";

	public static boolean registered;
	public static String account;
	private static XGPushNotifactionCallback callback;

	/**
	 * Only sets the flags, unlike the XG SDK, which registers the device with its push service.
	 */
	public static void registerPush(Context context) {
		registered = true;
		account = null;
	}

	public static void registerPush(Context context, String account) {
		registered = true;
		XGPushManager.account = account;
	}

	public static void unregisterPush(Context context) {
		registered = false;
		account = null;
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback notifactionCallback) {
		callback = notifactionCallback;
	}

	/** A message arrives from the push service. */
	public static void receive(Context context, String title, String content, String customContent) {
		receive(context, title, content, customContent, null);
	}

	/** A message whose notification opens the named activity (class name; null = the launcher). */
	public static void receive(Context context, String title, String content, String customContent, String activity) {
		XGNotifaction notifaction = new XGNotifaction(context, title, content, customContent, activity);
		if (callback != null) {
			callback.handleNotify(notifaction);
		} else {
			notifaction.doNotify();
		}
	}

	/** The click result when the activity was opened from one of our notifications, else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		return new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
	}

	/** The activity leaves the front; this stand-in keeps no statistics of it. */
	public static void onActivityStoped(Activity activity) {
	}
}
