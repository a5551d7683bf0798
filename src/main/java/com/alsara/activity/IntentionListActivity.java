/*
 * Shows the HelpUser entries for one HelpMe. onResume takes the HelpMe either from the custom
 * content of a tapped XG push notification or from the "HelpMe" extra, and puts its id into
 * helpUser as the request body. MyTask then fetches a JSON array and binds it with
 * IntentionListAdapter. When opened from a push, the back button opens HelpListActivity instead of
 * finishing, and MyTaskGetUser reloads the stored user. It then sets that user on ApplicationUtil,
 * starts CheckLoginService and registers push under the user name. Both tasks write the shared
 * string_obj field.
 */
package com.alsara.activity;

import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.CommonActivity;
import com.alsara.activity.util.IntentionListAdapter;
import com.alsara.activity.util.LoadingDialog;
import com.alsara.controller.CheckLoginService;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.UIUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentionListActivity extends CommonActivity {

	private ListView intention_list;
	private List list;
	/**
	 * Used first as the request body holding the help id, then overwritten by each parsed element
	 * in MyTask.
	 */
	private HelpUser helpUser;
	private String string_obj;
	private HelpMe helpMe;
	private DialogFragment dialog;
	private ImageButton common_titlebar_btn_back;
	private UserBaseInfo userBaseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intention_list);
	}

	private PendingIntent getDefaultIntent(int flags) {
		return PendingIntent.getActivity(this, 1,
				new Intent(), flags);
	}

	/**
	 * All setup happens here rather than in onCreate, so every return to the screen re-checks the
	 * push click and fetches again with a new helpUser.
	 */
	protected void onResume() {
		super.onResume();
		helpUser = new HelpUser();
		common_titlebar_btn_back = (ImageButton) findViewById(R.id.common_titlebar_btn_back);
		// Non-null when the activity was started by tapping a push notification.
		XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(IntentionListActivity.this);
		if (clickedResult != null) {
			String s = clickedResult.getCustomContent();
			if (s != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(s);
					helpMe = new HelpMe();
					// The HelpMe assigned just above only supplies the class. If getJSONObject
					// throws, helpMe stays that empty object, so the fetch below still runs with
					// its id.
					helpMe = (HelpMe) JsonUtil.jsonToBean(
							jsonObject.getJSONObject("HelpMe"),
							helpMe.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(UIUtils.getContext(),
							HelpListActivity.class);
					// A HelpMe of type "2" adds add_flag_help_me "1" for HelpListActivity.
					if (helpMe != null && "2".equals(helpMe.getHelpMeType())) {
						intent.putExtra("add_flag_help_me", "1");
					}
					startActivity(intent);
				}
			};
			common_titlebar_btn_back.setOnClickListener(onClickListener);
			// 初始化用户信息
			initUserBaseInfo(this);
		} else {
			// With no extra, helpMe is null and the fetch below is skipped.
			helpMe = (HelpMe) getIntent().getParcelableExtra("HelpMe");
			common_titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (helpUser != null && helpMe != null) {
			helpUser.setHelpId(helpMe.getId());
		}
		// Without a HelpMe no request is made and the list stays empty.
		if (helpMe != null) {
			new MyTask().execute();
		}

	}

	/**
	 * 初始化用户信息
	 * 
	 * @param context
	 */
	private void initUserBaseInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// A missing user_id leaves userBaseInfo null, and MyTaskGetUser then returns without a request.
		String user_id = preferences.getString("user_id", null);
		if (user_id != null) {
			this.userBaseInfo = new UserBaseInfo();
			this.userBaseInfo.setId(user_id);

		}
		// The task is started even with no stored id; its doInBackground then returns null.
		new MyTaskGetUser().execute();
	}

	/**
	 * 通过id获取用户
	 *
	 */
	private class MyTaskGetUser extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			// 如果id不为空，串数据
			if (userBaseInfo == null || userBaseInfo.getId() == null
					|| userBaseInfo.getId().trim().length() == 0) {
				return null;
			}
			string_obj = HttpUtil
					.getHttpJsonString(ConfigUtil.WEB_URL
							+ "/user_api.do?formAction=getUser",userBaseInfo);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.trim().length() == 0
					|| "null".equals(result)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// userBaseInfo is non-null here, because a non-empty result only comes from a
				// request that needed it.
				userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject,
						userBaseInfo.getClass());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the user has no id, push is registered without an account. Otherwise the user is
			// stored, CheckLoginService starts and push is registered under the user name.
			if (userBaseInfo == null || userBaseInfo.getId() == null
					|| userBaseInfo.getId().trim().length() == 0) {
				XGPushManager.registerPush(getApplicationContext());
				return;
			}
			ApplicationUtil applicationUtil = (ApplicationUtil)getApplicationContext();
			applicationUtil.setUserBaseInfo(userBaseInfo);

			Intent intent = new Intent(IntentionListActivity.this,
					CheckLoginService.class);
			startService(intent);

			XGPushManager.registerPush(getApplicationContext(),
					userBaseInfo.getUserName());

		}
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/help_me_api.do?formAction=getHelpUser", helpUser);
			return string_obj;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is dismissed first in onPostExecute, so it closes even when the response
			// is empty.
			dialog = LoadingDialog.newInstance("正在加载...");
			dialog.show(getFragmentManager(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.trim().length() != 0
					&& !"null".equals(result)) {
			} else {
				return;
			}
			list = new ArrayList();
			try {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is parsed with helpUser's class, so helpUser ends up holding
					// the last one. A JSONException stops the loop but keeps the items parsed so
					// far.
					helpUser = (HelpUser) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),helpUser.getClass());
					list.add(helpUser);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intention_list = (ListView) findViewById(R.id.intention_list);
			// The adapter also gets the HelpMe for its rows.
			IntentionListAdapter adapter = new IntentionListAdapter(IntentionListActivity.this, list,helpMe);
			intention_list.setAdapter(adapter);
		}
	}



}
