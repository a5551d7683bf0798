/*
 * Finishes sign-up. It takes the phone number passed from the previous screen as both username and
 * mobile, checks the password, encodes it with DES3Utils and posts the new user to the register
 * endpoint. On success the returned user is stored in ApplicationUtil and MainActivity opens; a
 * reply without an id shows a failure toast.
 */
package com.alsara.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * 描述Activity：注册
 */
public class Register1Activity extends BaseActivity {
	/**
	 * 注册
	 */
	private UserBaseInfo userBaseInfo;

	/**
	 * Raw reply, written in doInBackground and read in onPostExecute.
	 */
	private String string_obj;

	/**
	 * Opened in onPreExecute and dismissed on every path of onPostExecute.
	 */
	private ProgressDialog dialog;

	private TextView tv_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist1);

		// 上一页面传入的用户名（手机号）
		final String register_username = getIntent().getStringExtra(
				"register_username");

		final EditText register_nick = (EditText) findViewById(R.id.register_nick);

		final EditText register_password = (EditText) findViewById(R.id.register_password);

		final EditText register_re_password = (EditText) findViewById(R.id.register_re_password);

		final EditText register_re_audiTorname = (EditText) findViewById(R.id.register_re_audiTorname);

		Button register_submit = (Button) findViewById(R.id.register_submit);

		register_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Length is measured after trimming, so "12345 " counts as 5 and is refused.
				if (TextUtils.isEmpty(register_password.getText().toString())
						|| register_password.getText().toString().trim()
								.length() < 6) {
					Toast.makeText(Register1Activity.this, "请输入密码，不低于6位。",
							Toast.LENGTH_LONG).show();
				} else {
					// Compared without trimming, so a trailing space in only one field makes them
					// differ.
					if (!register_password
							.getText()
							.toString()
							.equals(register_re_password.getText().toString())) {
						Toast.makeText(Register1Activity.this, "两次输入密码不一致。",
								Toast.LENGTH_LONG).show();
					} else {
						userBaseInfo = new UserBaseInfo();
						userBaseInfo.setUserName(register_username);
						userBaseInfo.setMobile(register_username);
						userBaseInfo.setNick(register_nick.getText().toString());
						userBaseInfo.setAudiTorname(register_re_audiTorname
								.getText().toString());
						// If encoding throws, the trace is printed, no password is set, and the
						// request is still sent.
						try {
							userBaseInfo.setPassword(DES3Utils
									.encode(register_password.getText()
											.toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Given the activity as context, which the progress dialog needs.
						new MyTask(Register1Activity.this).execute();
					}
				}
			}
		});

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Register1Activity.this,
						LoginActivity.class);
				Register1Activity.this.startActivity(intent);
				Register1Activity.this.finish();
			}
		});

	}

	private class MyTask extends AsyncTask<String, Integer, String> {

		private Context context;

		public MyTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=register", userBaseInfo);
			return string_obj;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, null, "正在注册");
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply or "null" only closes the dialog.
			if (string_obj == null || string_obj.trim().length() == 0
					|| "null".equals(string_obj)) {
				dialog.dismiss();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					// The reply replaces userBaseInfo; if parsing fails, the request object stays,
					// and the shown code set no id on it, so the failure branch follows.
					userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(
							jsonObject, userBaseInfo.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (userBaseInfo == null || userBaseInfo.getId() == null
						|| userBaseInfo.getId().trim().length() == 0) {
					Toast.makeText(Register1Activity.this, "用户注册失败！",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
				} else {
					// Stored as the signed-in user, which other screens check for a non-null id.
					ApplicationUtil application = (ApplicationUtil) getApplicationContext();
					application.setUserBaseInfo(userBaseInfo);// 保存用户信息

					Toast.makeText(Register1Activity.this, "用户注册成功！",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(Register1Activity.this, MainActivity.class);
					startActivity(intent);
					// Closing this screen keeps Back from returning to the sign-up form.
					Register1Activity.this.finish();
				}
			}
		}

	}
}
