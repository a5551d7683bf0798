/*
 * Gives code outside activities the application Context and a one-line short toast.
 */
package com.alsara.util;

import android.content.Context;
import android.widget.Toast;

import com.alsara.activity.util.ApplicationUtil;

public class UIUtils {

	/**
	 * 应用的 Context
	 */
	public static Context getContext() {
		return ApplicationUtil.getApplication();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
