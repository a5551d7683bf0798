/*
 * Checks the backend for a newer app version. checkUpdate starts a background task that calls the
 * getVersion action, then on the main thread parses the JSON reply and compares its versionName
 * with the one given at construction. A newer version opens a dialog whose button views the
 * reply's url; otherwise a toast says the app is current, but only when showLatest is set. Empty,
 * "null" or unparsable replies end silently.
 */
package com.alsara.util.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：向后台要最新版本（versionName 和下载地址 url），比当前新就弹框提示
 */
public class UpdateManager {

	private Context context;
	private String versionName;
	private boolean showLatest;

	/**
	 * @param showLatest 已是最新版本时是否提示
	 */
	public UpdateManager(Context context, String versionName, boolean showLatest) {
		this.context = context;
		this.versionName = versionName;
		this.showLatest = showLatest;
	}

	public void checkUpdate() {
		new CheckTask().execute();
	}

	/**
	 * a 比 b 新时为 true，按 "." 分段逐段按数字比较
	 */
	private static boolean isNewer(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Runs to the longer length and treats missing segments as 0, so "1.2" and "1.2.0" are
		// equal and give false.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? number(pa[i]) : 0;
			int nb = i < pb.length ? number(pb[i]) : 0;
			if (na != nb) {
				// Compares segments as numbers, so "1.10" is newer than "1.9".
				return na > nb;
			}
		}
		return false;
	}

	private static int number(String part) {
		// Segments that are not all digits, such as "2beta", count as 0.
		return part.matches("\\d+") ? Integer.parseInt(part) : 0;
	}

	private void showUpdateDialog(String newVersion, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本 v" + newVersion + "，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on the url lets the system choose an app to open the
						// download.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private class CheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the body is built from a fresh, empty UserBaseInfo.
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=getVersion",
					new UserBaseInfo());
		}

		@Override
		protected void onPostExecute(String result) {
			// Any of these replies means no answer came, so neither the dialog nor the toast
			// appears.
			if (result == null || result.trim().length() == 0 || "null".equals(result)) {
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				String newVersion = json.getString("versionName");
				// An equal or older version never opens the dialog.
				if (isNewer(newVersion, versionName)) {
					showUpdateDialog(newVersion, json.getString("url"));
				} else if (showLatest) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
