/*
 * Splash screen that shows a full-screen layout for 1500 ms, then starts MainActivity and
 * finishes. At the same time MyTask fetches the user whose id is stored under "user_id" in the
 * "user" preferences. If the fetch succeeds, it sets that user on ApplicationUtil, starts
 * CheckLoginService and registers XG push under the user name. The timer does not wait for the
 * fetch, which may finish after MainActivity has started.
 */
package com.alsara.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.CommonActivity;
import com.alsara.controller.CheckLoginService;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends CommonActivity {

	/**
	 * In milliseconds, as passed to postDelayed.
	 */
	private static final int LOAD_DISPLAY_TIME = 1500;
	private UserBaseInfo userBaseInfo;
	private String string_obj;
	Message m = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化用户信息
		initUserBaseInfo(this);
		// The user fetch has already been started above, so it runs during the delay.
		getWindow().setFormat(PixelFormat.RGBA_8888); // 对Activity中的照片进行渲染
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 将启动的Activity变成全屏
		setContentView(R.layout.activity_load);
		// The Handler posts to the main thread's looper, and the delay counts from this call.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(LoadActivity.this, MainActivity.class);
				LoadActivity.this.startActivity(mainIntent);
				LoadActivity.this.finish();
			}
		}, LOAD_DISPLAY_TIME);
	}

	/**
	 * 初始化用户信息
	 * 
	 * @param context
	 */
	private void initUserBaseInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String user_id = preferences.getString("user_id", null);
		if (user_id != null) {
			this.userBaseInfo = new UserBaseInfo();
			this.userBaseInfo.setId(user_id);

		}
		new MyTask().execute();
	}

	/**
	 * 通过id获取用户
	 * 
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			// 如果id不为空，串数据
			if (userBaseInfo != null && userBaseInfo.getId() != null && userBaseInfo.getId().trim().length() != 0) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=getUser", userBaseInfo);
			}
			// With no stored id, string_obj stays null, so onPostExecute returns without
			// registering push.
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			if (string_obj == null || string_obj.trim().length() == 0 || "null".equals(string_obj)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(string_obj);
				// userBaseInfo is non-null here, since a request only happens when it was set.
				userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject, userBaseInfo.getClass());
			} catch (JSONException e) {
				e.printStackTrace();
				// Clearing the id sends a parse failure into the id-less branch below, where push
				// is registered without an account.
				userBaseInfo.setId(null);
			}
			if (userBaseInfo == null || userBaseInfo.getId() == null || userBaseInfo.getId().trim().length() == 0) {
				XGPushManager.registerPush(getApplicationContext());
				return;
			}
			ApplicationUtil applicationUtil = (ApplicationUtil) getApplicationContext();
			applicationUtil.setUserBaseInfo(userBaseInfo);

			Intent intent = new Intent(LoadActivity.this, CheckLoginService.class);
			startService(intent);

			XGPushManager.registerPush(getApplicationContext(), userBaseInfo.getUserName());
		}
	}

}
