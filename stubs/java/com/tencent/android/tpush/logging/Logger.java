package com.tencent.android.tpush.logging;

import android.util.Log;

/** Stand-in for the XG push SDK's logger: writes to android.util.Log. */
public class Logger {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
