/*
 * Sets a new password for the user whose id arrives as the "id" intent extra. Submitting needs a
 * non-empty password typed the same way twice. The password is encoded with DES3Utils and sent
 * with the id to the update endpoint through MyTask. A reply carrying a non-blank id is stored as
 * the current user in ApplicationUtil and leads to LoginActivity; other parsed replies show a
 * failure toast.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.DES3Utils;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码-设置密码
 */
public class SetPassWordActivity extends BaseActivity {
	private UserBaseInfo userBaseInfo;
	private String string_obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f_s_password);
		final EditText new_password = (EditText) findViewById(R.id.new_password);
		final EditText re_new_password = (EditText) findViewById(R.id.re_new_password);
		Intent intent = getIntent();
		userBaseInfo = new UserBaseInfo();
		// Only the id is set now; the encoded password is added on each valid submit.
		userBaseInfo.setId(intent.getStringExtra("id"));
		Button password_submit = (Button) findViewById(R.id.password_submit);
		// 提交
		password_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断两次密码是否相等（且不为空）
				if (new_password.getText() != null
						&& re_new_password.getText() != null
						&& new_password.getText().length() != 0
						&& new_password.getText().toString()
								.equals(re_new_password.getText().toString())) {
					// 加密传给后台
					// 加密
					try {
						userBaseInfo.setPassword(DES3Utils.encode(new_password
								.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 异步任务
					new MyTask().execute();
				} else {
					Toast.makeText(SetPassWordActivity.this, "两次输入密码不一致！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 提交异步任务
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=update", userBaseInfo);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty, blank or literal "null" replies end silently with no toast.
			if(string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)){
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(
							jsonObject, userBaseInfo.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetPassWordActivity.this, "修改失败",
							Toast.LENGTH_LONG).show();
					// Returns early so a malformed reply never reaches the success check below.
					return;
				}
				if (userBaseInfo != null && userBaseInfo.getId() != null
						&& userBaseInfo.getId().trim().length() != 0) {
					((ApplicationUtil) getApplicationContext())
							.setUserBaseInfo(userBaseInfo);
					// The returned user replaces the app-wide one before the user is sent to log
					// in again, and finish removes this screen from the back stack.
					Toast.makeText(SetPassWordActivity.this, "修改成功，请重新登录！",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(SetPassWordActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(SetPassWordActivity.this, "修改失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
