/*
 * Shows a login screen that offers registration, entry to the main screen without logging in,
 * WeChat authorization, password reset and account login. For account login, the click handler
 * fills the shared userBaseInfo field with the user name, the DES3-encoded password and a token,
 * then runs MyTask, which sends it to the checkLogin action off the main thread. On success the
 * task saves the returned account, passes chosen extras of the launching intent to the next
 * screen, registers for push and closes this screen. The dialog, userBaseInfo, responseString and
 * intent fields are shared between the activity and the task.
 */
package com.alsara.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.CommonActivity;
import com.alsara.activity.util.LoadingDialog;
import com.alsara.controller.CheckLoginService;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.DES3Utils;
import com.alsara.util.JsonUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CommonActivity {

	private IWXAPI api;
	/**
	 * Holds whichever loading dialog was shown last, from the WeChat button or the login task;
	 * onDestroy and the task dismiss it.
	 */
	private DialogFragment dialog;
	private UserBaseInfo userBaseInfo;
	/**
	 * Written by doInBackground and read by onPostExecute, which parses this field rather than its
	 * result argument; both hold the same string.
	 */
	private String responseString;
	private TextView tv_forget_pwd;
	/**
	 * Starts as the launching intent so the task can read its extras; onPostExecute then replaces
	 * it with the intent for the next screen.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// 账号注册
		TextView register_href = (TextView) findViewById(R.id.register_href);
		register_href.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		
		TextView register_look = (TextView) findViewById(R.id.register_look);
		register_look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			}
		});
		
		// 微信登录
		ImageButton wx_login = (ImageButton) findViewById(R.id.wx_login);
		wx_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in the shared field so onDestroy can dismiss it if the activity is
				// destroyed while waiting for WeChat.
				dialog = LoadingDialog.newInstance("请稍等...");
				dialog.show(getFragmentManager(), null);
				api = WXAPIFactory.createWXAPI(LoginActivity.this, null);
				SendAuth.Req req = new SendAuth.Req();
				// snsapi_userinfo asks WeChat for access to the user's basic profile rather than a
				// silent login only.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				api.registerApp("YOUR_WECHAT_APP_ID");
				api.sendReq(req);
			}
		});
		
		// 正常登录
		intent = getIntent();
		// A caller that passes check_login_service=close stops CheckLoginService before the user
		// logs in again.
		if ("close".equals(intent.getStringExtra("check_login_service"))) {
			stopService(new Intent(this, CheckLoginService.class));
		}
		
		Button login_submit = (Button) findViewById(R.id.login_submit);
		login_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userBaseInfo = new UserBaseInfo();
				userBaseInfo.setUserName(((EditText) findViewById(R.id.userName)).getText().toString());
				try {
					// If encoding throws, the stack trace is printed and the password stays unset,
					// yet the request is still sent.
					userBaseInfo.setPassword(DES3Utils.encode(((EditText) findViewById(R.id.password)).getText().toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				userBaseInfo.setS4(ConfigUtil.getToken(LoginActivity.this));
				new MyTask(LoginActivity.this).execute();
			}
		});
		
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("forgetPassword", "1");  //忘记密码、修改密码
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * 异步登录
	 *
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		private Context context;

        public MyTask(Context context) {
            this.context = context;
        }

		@Override
		protected String doInBackground(String... params) {
			// Sends userBaseInfo to the checkLogin action under ConfigUtil.WEB_URL and keeps the
			// raw JSON text.
			responseString = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=checkLogin", userBaseInfo);
			return responseString;
		}

		@Override
		protected void onPreExecute() {
			dialog = LoadingDialog.newInstance("正在登录...");
			dialog.show(getFragmentManager(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so that every early return below leaves no dialog on screen.
			dialog.dismiss();

			// A null or blank response ends silently, with no toast, and the user stays on this
			// screen.
			if (responseString == null || responseString.trim().length() == 0) {
				return;
			}

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseString);
				// The parsed bean replaces the request object, so from here userBaseInfo holds the
				// server's account data.
				userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject, userBaseInfo.getClass());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
				return;
			}

			// A missing or blank id is taken as wrong credentials.
			if (userBaseInfo == null || userBaseInfo.getId() == null || userBaseInfo.getId().trim().length() == 0) {
				Toast.makeText(LoginActivity.this, "用户名密码错误！", Toast.LENGTH_SHORT).show();
				return;
			}

			// A userType of "-1" marks a locked account, which is neither saved nor let in.
			if ("-1".equals(userBaseInfo.getUserType())) {
				Toast.makeText(LoginActivity.this, "用户被锁定，请联系管理员！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Saved in the private "user" preferences; commit writes synchronously, so the values
			// are stored before the next screen starts.
			SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("userName", userBaseInfo.getUserName());
			editor.putString("nick", userBaseInfo.getNick());
			editor.putString("password", userBaseInfo.getPassword());
			editor.putString("user_id", userBaseInfo.getId());
			editor.commit();
			
			((ApplicationUtil)getApplicationContext()).setUserBaseInfo(userBaseInfo);
			
			// 帮助类型，传给下一页
			String help_me_type = intent.getStringExtra("help_me_type");
			
			// 不同的返回页，取到Action
			String href_flag = intent.getStringExtra("href_flag");
			
			// 发布成功标识
			String add_success = intent.getStringExtra("add_success");
			
			Bundle bundle = null;
			// The HelpMe parcelable is copied into a bundle now, because the old intent is lost
			// once the field is overwritten.
			if (intent.getParcelableExtra("HelpMe") != null) {
				HelpMe helpMe = intent.getParcelableExtra("HelpMe");
				bundle = new Bundle();
				bundle.putParcelable("HelpMe", helpMe);
			}
			
			// 新建跳转用的Intent
			intent = new Intent();
			if (bundle != null)
				intent.putExtras(bundle);
			
			// These two extras are passed on even when they are null.
			intent.putExtra("add_success", add_success);
			intent.putExtra("help_me_type", help_me_type);
			
			// With no href_flag the user goes to MainActivity; otherwise href_flag becomes an
			// implicit action, so the screen that registered that action opens instead.
			if (href_flag == null || href_flag.trim().length() == 0) {
				intent.setClass(LoginActivity.this, MainActivity.class);
			} else {
				intent.setAction(href_flag);
			}
			startActivity(intent);
			
			// Registers with Tencent XG push using the user name as the account.
			XGPushManager.registerPush(getApplicationContext(), userBaseInfo.getUserName());

			// Closes the login screen so Back does not return to it.
			finish();

		}
		
		@Override
        protected void onProgressUpdate(Integer... errorCode) {
            if ("1".equals(errorCode[0]) || "2".equals(errorCode[0]) || "3".equals(errorCode[0])) {
            	dialog.dismiss();
            	finish();
            }
		}
	}
}
