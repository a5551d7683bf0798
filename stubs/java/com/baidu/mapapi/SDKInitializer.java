package com.baidu.mapapi;

import android.content.Context;

// Stand-in for the Baidu map SDK's initializer: keeps the application context (used to decode
// marker icons).
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
