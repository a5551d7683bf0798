package com.alsara.activity.util;

import android.app.Activity;

/**
 * 公共Activity
 */
public class CommonActivity extends Activity {
	// 上一次按返回键的时间，双击退出用（所有界面共用）
	public static long exitTime = 0;
}
