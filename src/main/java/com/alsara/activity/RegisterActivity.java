/*
 * Drives the phone-verification step of sign-up, and of password reset when the launching intent
 * carries forgetPassword "1". The code button validates the number, sends it to getCheckCode
 * through MyTask and starts a 60-second lockout. The next button sends a six-character code to
 * checkCode through the same task. Both requests share the checkCodes object and the url_flag
 * field, which tells MyTask which endpoint to call and how to read the reply. A successful code
 * check opens Register1Activity with the phone, or SetPassWordActivity with the user id saved from
 * the earlier getCheckCode reply.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.CheckCodes;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * user_id is filled only by a successful getCheckCode reply, and the reset path later passes
	 * it on as the id extra.
	 */
	private String forgetPassword, user_id;
	private Button get_check_codes, register_next;
	private TimeCount time;
	private CheckCodes checkCodes;
	private String string_obj;
	/**
	 * Empty means request a code, and "check_code_and_next" means verify the entered code; it is
	 * set before each task runs.
	 */
	private String url_flag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		forgetPassword = getIntent().getStringExtra("forgetPassword");
		if ("1".equals(forgetPassword)) {
			((TextView) findViewById(R.id.register_title)).setText("忘记密码");
		}
		final EditText register_username = (EditText) findViewById(R.id.register_username);
		TextView user_login = (TextView) findViewById(R.id.user_login);
		user_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNextActivity(LoginActivity.class);
				finish();
			}
		});
		checkCodes = new CheckCodes();
		// 手机号焦点改变事件
		register_username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Validates only on focus loss; the code button repeats the same check
						// itself before any request.
						if (!hasFocus) {
							if (!ConfigUtil.isMobileNO(register_username
									.getText().toString()))
								Toast.makeText(RegisterActivity.this,
										"手机号格式不对", Toast.LENGTH_LONG).show();
						}
					}
				});
		get_check_codes = (Button) findViewById(R.id.get_check_codes);
		time = new TimeCount(60000, 1000);
		get_check_codes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断手机格式
				if (!ConfigUtil.isMobileNO(register_username.getText()
						.toString()))
					Toast.makeText(RegisterActivity.this, "手机号格式不对",
							Toast.LENGTH_LONG).show();
				else {
					// 短信验证第一步：输入手机号，并获取验证码
					checkCodes.setPhone(register_username.getText().toString());
					// Reset the flag so MyTask calls getCheckCode even after an earlier check
					// attempt set it.
					url_flag = "";
					new MyTask().execute();
					// The countdown starts without waiting for the reply; onTick keeps the button
					// unclickable until onFinish.
					time.start();
				}
			}
		});
		// 下一步
		register_next = (Button) findViewById(R.id.register_next);
		final EditText check_code = (EditText) findViewById(R.id.check_code);
		register_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked, so exactly six non-space characters of any
				// kind pass, and the untrimmed text is what gets sent.
				if (check_code.getText() != null
						&& check_code.getText().toString().trim().length() == 6) {
					checkCodes.setId(check_code.getText().toString());
					url_flag = "check_code_and_next";
					new MyTask().execute();
				} else {
					Toast.makeText(RegisterActivity.this, "请输入正确的验证码！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	// 获取或校验验证码异步任务
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Token and, for reset, the forget flag are set on the shared checkCodes just before
			// each request, so both endpoints receive them.
			checkCodes.setToken(ConfigUtil.getToken(RegisterActivity.this));
			if ("1".equals(forgetPassword))
				checkCodes.setForgetFlag("1");
			if ("check_code_and_next".equals(url_flag)) {//验证码下一步
				string_obj = HttpUtil
						.getHttpJsonString(
								ConfigUtil.WEB_URL
										+ "/user_api.do?formAction=checkCode",
								checkCodes);
			} else {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/user_api.do?formAction=getCheckCode", checkCodes);
			}
			return string_obj;
		}

	
		@Override
		protected void onPostExecute(String result) {
			// An empty, blank or literal "null" reply does nothing: no toast and no navigation.
			if(string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)){
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					checkCodes = (CheckCodes) JsonUtil.jsonToBean(
							jsonObject, checkCodes.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
					// The assignment above never completed, so the old checkCodes is marked "-1"
					// and the reply takes the error branch below.
					checkCodes.setId("-1");
				}
				if (checkCodes != null
						&& "-1".equals(checkCodes.getId())) {
					// An id of "-1" is the failure marker for both calls; url_flag picks the
					// message, so any failed code request reports the number as already existing.
					if ("check_code_and_next".equals(url_flag))
						Toast.makeText(RegisterActivity.this,
								"验证码已失效，请重新获取！", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(RegisterActivity.this,
								"当前手机号已经存在！", Toast.LENGTH_LONG).show();
				} else {
					if ("check_code_and_next".equals(url_flag)) {//验证码下一步
						Intent intent = new Intent();
						if ("1".equals(forgetPassword)) {
							intent.setClass(RegisterActivity.this,
									SetPassWordActivity.class);
							intent.putExtra("id", user_id);
						} else {
							intent.setClass(RegisterActivity.this,
									Register1Activity.class);
							intent.putExtra("register_username", checkCodes.getPhone());
						}
						startActivity(intent);
					} else {
						// Remembers the creator id from the code reply and switches the next
						// button to the green background.
						user_id = checkCodes.getCreateBy();
						register_next
								.setBackgroundResource(R.drawable.shape_green);
					}
				}
			}
		}
	}

	// 时间计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_check_codes.setText("重新获取");
			get_check_codes.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_check_codes.setClickable(false);
			// Integer division shows whole seconds: 45500 ms remaining displays "45秒".
			// Clickability is disabled again on every tick.
			get_check_codes.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
