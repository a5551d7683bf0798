/*
 * Takes an identity photo with the system camera and submits it to the server. onCreate sends a
 * user without a logged-in id to the login screen. Otherwise it builds a UserBaseDes holding the
 * user id and wires the take button to the camera intent with request code 1. onActivityResult
 * shows the returned thumbnail, stores it JPEG-encoded as Base64 in the open2 field and starts
 * MyTask, which posts the object to updateDes on a background thread. The reply is parsed on the
 * UI thread: a non-blank s7 text is shown and closes the screen, anything else shows a failure
 * toast.
 */
package com.alsara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseDes;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证-拍摄证件照并提交
 */
public class CameraActivity extends BaseActivity {
	private UserBaseDes userBaseDes;
	/**
	 * Raw server reply, written in doInBackground and read in onPostExecute. AsyncTask runs
	 * onPostExecute after doInBackground, so the field carries the reply across threads.
	 */
	private String string_obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			finish();
			return;
		}
		userBaseDes = new UserBaseDes();
		userBaseDes.setUserid(userBaseInfo.getId());
		findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1 that carries extras is handled; a cancelled
		// capture returns silently.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		// A capture intent without an output URI returns only a small thumbnail Bitmap under the
		// "data" extra.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return;
		}
		((ImageView) findViewById(R.id.camera_image)).setImageBitmap(bitmap);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		userBaseDes.setOpen2(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		new MyTask().execute();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=updateDes", userBaseDes);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			UserBaseDes des = null;
			if (string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
				try {
					des = (UserBaseDes) JsonUtil.jsonToBean(new JSONObject(string_obj), UserBaseDes.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Success is judged only by a non-blank s7 text, which also becomes the toast message.
			if (des != null && des.getS7() != null && des.getS7().trim().length() != 0) {
				Toast.makeText(CameraActivity.this, des.getS7(), Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(CameraActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
