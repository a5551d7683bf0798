/*
 * Shows one help request passed in as a parcelable "HelpMe" extra, with its author photo, nick,
 * time and content. Its replies appear in a WebView page loaded from getUserService for that help
 * id. The submit button needs a logged-in user from ApplicationUtil and non-blank text. It fills a
 * UserService with the text, the user id and the help id, and posts it through MyTask. A reply
 * with a non-empty id reloads the same page so the new reply appears.
 */
package com.alsara.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserService;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.image.ImgLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复页面
 */
public class ReplyActivity extends BaseActivity {
	private HelpMe helpMe;
	private UserService userService;
	private TextView tv_name, tv_time, tv_content;
	private String string_obj;
	private WebView webView;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		// The extra must be present; helpMe is dereferenced below and in init without a null
		// check.
		helpMe = getIntent().getParcelableExtra("HelpMe");
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registers a WebPlugin instance as the JavaScript object named WebPlugin for the loaded
		// page.
		webView.addJavascriptInterface(new WebPlugin(), "WebPlugin");
		// 图片
		ImageView user_image = (ImageView) findViewById(R.id.iv_head);
		// The photo loads only for a non-blank URL; otherwise user_image is left untouched.
		if (helpMe.getPhotoUrl() != null
				&& helpMe.getPhotoUrl().trim().length() != 0) {
			ImgLoaderUtil imgLoaderUtil = new ImgLoaderUtil();
			imgLoaderUtil.getImageBitmap(helpMe.getPhotoUrl(),
					ApplicationUtil.mMainContext, user_image);
		}
		// 加载webview
		webView.loadUrl(ConfigUtil.WEB_URL
				+ "/help_me_api.do?formAction=getUserService&helpId="
				+ helpMe.getId());
		init();
	}

	private void init() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_name.setText(helpMe.getUserNick());
		tv_time.setText(helpMe.getCreateTime());
		tv_content.setText(helpMe.getContent());
		Button help_reply_submit = (Button) findViewById(R.id.help_reply_submit);
		help_reply_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断用户是否已经登录
				UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext())
						.getUserBaseInfo();
				if (userBaseInfo == null) {
					Toast.makeText(ReplyActivity.this, "请先登录!",
							Toast.LENGTH_LONG).show();
				} else {
					// 判断是否输入了内容
					EditText help_reply_user = (EditText) findViewById(R.id.help_reply_user);
					if (help_reply_user.getText() != null
							&& help_reply_user.getText().toString().trim()
									.length() != 0) {// 进行回复
						userService = new UserService();
						userService
								.setServicename(((EditText) findViewById(R.id.help_reply_user))
										.getText().toString());
						userService.setCreateBy(userBaseInfo.getId());
						userService.setCategoryid(helpMe.getId());
						// The text is already copied into userService, so clearing the field right
						// after execute does not alter the request.
						new MyTask().execute();
						((EditText) findViewById(R.id.help_reply_user))
								.setText("");
						((EditText) findViewById(R.id.help_reply_user))
								.clearFocus();

					} else {
						Toast.makeText(ReplyActivity.this, "未输入内容!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	private class WebPlugin {
		public void test() {
			Toast.makeText(ReplyActivity.this, "test toast ",
					Toast.LENGTH_LONG).show();
		}

		public String test2() {
			return "something";
		}
	}

	// 回复异步任务
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts the userService filled by the click handler to addUserService and keeps the
			// raw reply in string_obj, which onPostExecute reads instead of result.
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/help_me_api.do?formAction=addUserService", userService);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// Blank, empty or literal "null" replies are ignored without any message.
			if (string_obj != null && string_obj.trim().length() != 0
					&& !"null".equals(string_obj)) {
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					userService = (UserService) JsonUtil.jsonToBean(jsonObject,
							userService.getClass());
				} catch (JSONException e) {
					// After a parse error userService still holds the submitted object, so the id
					// check below decides the outcome.
					e.printStackTrace();
				}
				// A non-blank id in the reply counts as saved; the WebView reloads the same URL as
				// onCreate to show the new reply.
				if (userService != null && userService.getId() != null
						&& userService.getId().trim().length() != 0) {// 提交成功
					webView.loadUrl(ConfigUtil.WEB_URL
							+ "/help_me_api.do?formAction=getUserService&helpId="
							+ helpMe.getId());
				} else {
					Toast.makeText(ReplyActivity.this, "回复错误!",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
