/*
 * Keeps received push messages in an SQLite table and reads them back, through one instance tied
 * to the application context. save stamps each row with ConfigUtil.getCreateDate, getAll returns
 * the rows newest first, and deleteAll empties the table.
 */
package com.alsara.controller.xg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsara.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的推送消息，存在 SQLite 里
 */
public class NotificationService {

	/**
	 * 一条推送消息
	 */
	public static class Message {
		public final String title;
		public final String content;
		public final String customContent;
		public final String time;

		public Message(String title, String content, String customContent, String time) {
			this.title = title;
			this.content = content;
			this.customContent = customContent;
			this.time = time;
		}
	}

	private static NotificationService instance;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private NotificationService(Context context) {
		this.context = context;
		// Schema version 1: onCreate builds the table on the first open and onUpgrade does
		// nothing. Changing the columns here has no effect on devices that already have the file
		// unless the version rises and onUpgrade acts.
		helper = new SQLiteOpenHelper(context, "notification.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " title TEXT, content TEXT, custom_content TEXT, time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized NotificationService getInstance(Context context) {
		Context application = context.getApplicationContext();
		// The application context is compared by identity, so callers passing any of their
		// activities share one instance; a different application context replaces it.
		if (instance == null || instance.context != application) {
			instance = new NotificationService(application);
		}
		return instance;
	}

	/**
	 * 保存一条消息，时间为现在
	 */
	public void save(String title, String content, String customContent) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("custom_content", customContent);
		values.put("time", ConfigUtil.getCreateDate());
		helper.getWritableDatabase().insert("notification", null, values);
	}

	/**
	 * 全部消息，新的在前
	 */
	public List<Message> getAll() {
		List<Message> list = new ArrayList<Message>();
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT title, content, custom_content, time FROM notification ORDER BY id DESC", null);
		try {
			while (cursor.moveToNext()) {
				list.add(new Message(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return list;
	}

	public void deleteAll() {
		// A null where clause removes every row.
		helper.getWritableDatabase().delete("notification", null, null);
	}
}
