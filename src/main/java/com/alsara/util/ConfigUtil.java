/*
 * Holds the backend base address and a set of independent static helpers for version lookup, a
 * per-install token, mobile number checks, date text, date comparison and map distance. No helper
 * keeps state except WEB_URL, which is a public mutable static that other code reads on each
 * request and tests overwrite at run time. Each date helper builds its own SimpleDateFormat per
 * call, so no formatter instance is shared between threads.
 */
package com.alsara.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 全局配置与常用的小工具
 */
public class ConfigUtil {

	/**
	 * 后台地址，没有结尾的 "/"。默认取系统属性 alsara.web_url，否则是本机；测试可直接赋值。
	 */
	public static String WEB_URL = System.getProperty("alsara.web_url", "http://127.0.0.1:8080");

	/**
	 * 清单里的 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers get an empty string rather than null when the package cannot be found.
			return "";
		}
	}

	/**
	 * 本机的 token：第一次生成后保存在 "config" 配置的 "token" 里
	 */
	public static String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		// Only the first call on an install generates a token; later calls read the stored one.
		if (token == null) {
			token = UUID.randomUUID().toString();
			// commit writes synchronously, so a call right after this already finds the token
			// instead of making a second one.
			preferences.edit().putString("token", token).commit();
		}
		return token;
	}

	/**
	 * 11 位大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit: "13812345678" passes, "12812345678" fails on its
		// second digit, and a 12-digit number fails on length.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCreateDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 按分钟比较两个时间：a 晚于 b 为 1，相等为 0，早于为 -1；b 为 null 时与现在比较。
	 * 不能解析时为 0。
	 */
	public static int compare_date(String a, String b) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// parse 只读到分钟，后面的 ":ss" 不管
			Date da = format.parse(a);
			// With b null, now is formatted to minutes and parsed back, so both sides lose their
			// seconds: "… 10:30:59" against a b of "… 10:30:00" gives 0.
			Date db = format.parse(b != null ? b : format.format(new Date()));
			// signum folds compareTo's result into exactly -1, 0 or 1.
			return Integer.signum(da.compareTo(db));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 星期几：周一为 1，周日为 7；不能解析时为 0
	 */
	public static int getWeekDay(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7, so Monday 2 becomes 1, Saturday 7 becomes
		// 6, and Sunday is moved to 7.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/**
	 * date 移动 n 天，yyyy-MM-dd
	 */
	public static String daysSub(Date date, int n) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// n may be negative; adding to DAY_OF_MONTH carries across month and year ends, so the
		// first of a month minus 1 gives the last day of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * 从 a 到 b 的整小时数，两者都按 pattern 读；不能解析时为 0
	 */
	public static long subTwoDate(String a, String b, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			// Integer division truncates toward zero: 90 minutes gives 1, and b 90 minutes before
			// a gives -1.
			return (format.parse(b).getTime() - format.parse(a).getTime()) / (60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 两点间的地面距离，米
	 */
	public static int getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(end.longitude - start.longitude);
		// Haversine term: the squared half-chord between the two points on a unit sphere.
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Scales the central angle by a mean Earth radius of 6371000 m and rounds to the nearest
		// metre.
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
