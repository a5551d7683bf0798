/*
 * Runs from onCreate to onDestroy and, once a minute on the main looper, asks the server for the
 * saved user, logging the device out when the account no longer matches. The check Runnable starts
 * a CheckTask and reposts itself. The task reads user_id and posts it through HttpUtil off the
 * main thread, then compares the reply in onPostExecute, which calls logOff on a mismatch.
 */
package com.alsara.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alsara.activity.util.ApplicationUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后运行，每分钟查一次账号是否还属于本机：后台的 s4 不再是本机 token，或用户被锁定（userType -1）时，
 * 清掉保存的用户并打开登录页（"check_login_service" = "close"，登录页会停掉本服务）。
 */
public class CheckLoginService extends Service {

	/**
	 * 60 * 1000 ms, so one minute between checks.
	 */
	private static final long PERIOD = 60 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			new CheckTask().execute();
			// Reposted right after the task starts, so checks keep a one-minute rhythm whether or
			// not the previous request has returned.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(check);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void logOff() {
		SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.remove("userName");
		editor.remove("nick");
		editor.remove("password");
		editor.remove("user_id");
		editor.commit();
		((ApplicationUtil) getApplicationContext()).setUserBaseInfo(null);

		Intent intent = new Intent();
		intent.setAction("com.alsara.activity.loginactivity");
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("check_login_service", "close");
		startActivity(intent);
	}

	private class CheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String userId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null);
			// No saved id means nobody is logged in; nothing is sent, and onPostExecute returns at
			// once on the null.
			if (userId == null) {
				return null;
			}
			UserBaseInfo userBaseInfo = new UserBaseInfo();
			userBaseInfo.setId(userId);
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=getUser", userBaseInfo);
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed request, or an empty or literal "null" reply, leaves the user logged in.
			if (result == null || result.trim().length() == 0 || "null".equals(result)) {
				return;
			}
			UserBaseInfo userBaseInfo;
			try {
				userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(new JSONObject(result), UserBaseInfo.class);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			if (!ConfigUtil.getToken(CheckLoginService.this).equals(userBaseInfo.getS4())
					|| "-1".equals(userBaseInfo.getUserType())) {
				logOff();
			}
		}
	}
}
