/*
 * Lists the user's fund movements. After the login check, onCreate starts MyTask, which posts the
 * user info to getMoneyLog in the background. onPostExecute parses the reply as a JSON array and
 * binds one two-line row per entry to the list view.
 */
package com.alsara.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金明细
 */
public class MoneyLogActivity extends BaseActivity {
	private UserBaseInfo userBaseInfo;
	/**
	 * Reply text, set in doInBackground and read back in onPostExecute.
	 */
	private String string_obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_log);
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			finish();
			return;
		}
		new MyTask().execute();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=getMoneyLog", userBaseInfo);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// A missing, blank or literal "null" reply leaves the list without an adapter.
			if (string_obj == null || string_obj.trim().length() == 0 || "null".equals(string_obj)) {
				return;
			}
			// 每条：说明 金额 / 时间
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				JSONArray jsonArray = new JSONArray(string_obj);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject log = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// The first line joins remark and amount with two spaces and a yuan suffix;
					// for example, remark "top-up" and cash "50" give "top-up  50元". optString
					// yields empty text for a missing key.
					map.put("cash", log.optString("remark") + "  " + log.optString("cash") + "元");
					map.put("time", log.optString("createTime"));
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			((ListView) findViewById(R.id.money_log_list)).setAdapter(new SimpleAdapter(MoneyLogActivity.this, list,
					android.R.layout.simple_list_item_2, new String[] { "cash", "time" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
