/*
 * Collects feedback text and posts it to the server, returning to MainActivity on success. The
 * submit listener builds a new Faq from non-blank input, tags it with the stored user id when
 * there is one, and starts MyTask. MyTask posts it in the background, keeps the raw reply in
 * string_obj, and on the UI thread parses that reply back into faq to decide between the success
 * and failure toasts.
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
import com.alsara.model.Faq;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends BaseActivity {
	/**
	 * Rebuilt on each valid tap, then replaced by the object parsed from the server reply.
	 */
	private Faq faq;
	private String string_obj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// 提交按扭
		Button faq_submit = (Button) findViewById(R.id.faq_submit);
		faq_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty or whitespace-only text does nothing and shows no message.
				if (((EditText) findViewById(R.id.faq_info)).getText() != null
						&& ((EditText) findViewById(R.id.faq_info)).getText()
								.toString().trim().length() != 0) {
					faq = new Faq();
					faq.setFaqInfo(((EditText) findViewById(R.id.faq_info))
							.getText().toString());

					UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext())
							.getUserBaseInfo();
					// Without a stored user the feedback is still sent, just with createBy unset.
					if (userBaseInfo != null) {
						faq.setCreateBy(userBaseInfo.getId());
					}
					// 保存意见
					MyTask task_add = new MyTask();
					task_add.execute();

				}
			}
		});
	}
	/**
	 * Sends faq to the addFaq endpoint; the String params are not used.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/comment_api.do?formAction=addFaq", faq);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty, blank or literal "null" reply is ignored with no toast.
			if (string_obj != null && string_obj.trim().length() != 0
					&& !"null".equals(string_obj)) {
				try {
					JSONObject obj = new JSONObject(string_obj);
					faq = (Faq) JsonUtil.jsonToBean(obj,			faq.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
					// "0" is the failure marker that the check below looks for.
					faq.setId("0");
				}
				// Any id other than "0", including null, counts as success; the server reply
				// replaces faq first, and a reply that is not JSON sets its id to "0".
				if (faq != null && !"0".equals(faq.getId())) {
					Toast.makeText(FaqActivity.this, "提交成功!", Toast.LENGTH_LONG)
							.show();

					Intent intent = new Intent();
					intent.setClass(FaqActivity.this, MainActivity.class);
					FaqActivity.this.startActivity(intent);
					// Finishing after starting MainActivity removes this screen from the back
					// stack.
					FaqActivity.this.finish();
				} else {
					Toast.makeText(FaqActivity.this, "提交失败!", Toast.LENGTH_LONG)
							.show();
				}
			}

		}

	}
}
