package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Stand-in for the XG push SDK's arriving message; doNotify shows it as a notification opening the app
 * or the activity the message names. */
public class XGNotifaction {
	private static final String CHANNEL = "xg_standin";
	private static int nextId = 1;

	private final Context context;
	private final String title;
	private final String content;
	private final String customContent;
	private final String activity;

	XGNotifaction(Context context, String title, String content, String customContent, String activity) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.activity = activity;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public void doNotify() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		int id = nextId++;
		Intent intent = activity == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, customContent);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
