/*
 * Keeps a lazily created, shared list of open activities so they can all be finished at once.
 */
package com.alsara.activity.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存打开的界面，退出程序时全部关闭
 */
public class ExitStackUtil {
	private static ExitStackUtil instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitStackUtil getInstance() {
		if (instance == null) {
			instance = new ExitStackUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	// 关闭所有界面
	public void exit() {
		// Loops over a copy, so finish callbacks that call remove do not change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
