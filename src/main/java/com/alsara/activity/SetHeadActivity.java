/*
 * Lets a logged-in user pick an image and upload it as the profile photo. onCreate shows the
 * current photo through ImgLoaderUtil when photoUrl is set, and the pick button opens the system
 * content chooser with request code 1. onActivityResult decodes the chosen image and scales it
 * down. It then stores it JPEG-encoded as Base64 in the s3 field of a new UserBaseInfo that holds
 * only the id, and starts MyTask to post it to uploadHead. A reply that parses to a user with a
 * non-blank id replaces the application's stored user info and redraws the photo.
 */
package com.alsara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.image.ImgLoaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置头像：选图、缩小后上传
 */
public class SetHeadActivity extends BaseActivity {
	private UserBaseInfo userBaseInfo;
	/**
	 * Upload body holding just the id and the encoded image; it is built in onActivityResult
	 * before MyTask runs.
	 */
	private UserBaseInfo upload;
	private ImageView set_head_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_head);
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			finish();
			return;
		}
		set_head_image = (ImageView) findViewById(R.id.set_head_image);
		showHead();
		findViewById(R.id.set_head_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 系统图片选择
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}

	private void showHead() {
		if (userBaseInfo.getPhotoUrl() != null && userBaseInfo.getPhotoUrl().trim().length() != 0) {
			new ImgLoaderUtil().getImageBitmap(userBaseInfo.getPhotoUrl(), ApplicationUtil.mMainContext, set_head_image);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a content URI, is ignored.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if (bitmap == null) {
			return;
		}
		// 缩小到最长边200像素
		float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Math.max(1, …) keeps each side at least one pixel when a very thin image would round
		// down to zero.
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		upload = new UserBaseInfo();
		upload.setId(userBaseInfo.getId());
		upload.setS3(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		new MyTask().execute();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=uploadHead", upload);
		}

		@Override
		protected void onPostExecute(String result) {
			UserBaseInfo user = null;
			if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
				try {
					user = (UserBaseInfo) JsonUtil.jsonToBean(new JSONObject(result), UserBaseInfo.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (user != null && user.getId() != null && user.getId().trim().length() != 0) {
				// The server reply becomes the new user record, so its photoUrl is what showHead
				// loads next.
				userBaseInfo = user;
				((ApplicationUtil) getApplicationContext()).setUserBaseInfo(userBaseInfo);
				showHead();
				Toast.makeText(SetHeadActivity.this, "头像设置成功!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SetHeadActivity.this, "头像上传失败!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
