/*
 * Lets the signed-in user edit their profile: nick, sex and, within the registration window, a
 * four-character audiTorname. It also shows the mobile verification state. onCreate fills the
 * views from the UserBaseInfo held by ApplicationUtil, or sends a user with no id to login. Each
 * edit changes that same object and starts a MyTask, which posts the whole object to the update
 * endpoint behind a loading dialog. A readable reply with an id and an S10 other than "-1" is
 * stored back in ApplicationUtil; otherwise a failure toast is shown.
 */
package com.alsara.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.LoadingDialog;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsActivity extends BaseActivity {
	private EditText user_nick;
	private TextView  tv_sex;
	private UserBaseInfo userBaseInfo;
	private String string_obj;
	private DialogFragment dialog;
	private LinearLayout LL_real_name,LLayout_sex;
	private EditText user_audiTorname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		// init runs before the login check, so the row listeners are set even when the activity
		// then closes.
		init();
		userBaseInfo=((ApplicationUtil)getApplicationContext()).getUserBaseInfo();
		user_nick=(EditText)findViewById(R.id.user_nick);
		if(userBaseInfo == null || userBaseInfo.getId()==null || userBaseInfo.getId().trim().length()==0){
			toNextActivity(LoginActivity.class);
			finish();
			return ;
		}
		((EditText)findViewById(R.id.user_nick)).setText(userBaseInfo.getNick());
		// Sex is stored as a code: "1" and "2" each pick a label, and any other value leaves
		// tv_sex as laid out.
		if ("2".equals(userBaseInfo.getSex())){
			((TextView)findViewById(R.id.tv_sex)).setText("女");
		}
		if ("1".equals(userBaseInfo.getSex())){
			((TextView)findViewById(R.id.tv_sex)).setText("男");
		}
		((TextView)findViewById(R.id.user_mobile)).setText(userBaseInfo.getMobile());
		// With flag "1" the real-name row loses its listener, so tapping it no longer opens
		// RealNameActivity. Flag "0" and any other value keep the row tappable.
		if ("1".equals(userBaseInfo.getMobileFlag())){
			((TextView)findViewById(R.id.user_mobile_flag)).setText("已认证");
			LL_real_name.setOnClickListener(null);
		}else if ("0".equals(userBaseInfo.getMobileFlag())){
			((TextView)findViewById(R.id.user_mobile_flag)).setText("审核中");
		}else {
			((TextView)findViewById(R.id.user_mobile_flag)).setText("未认证");
		}
		TextView user_submit=(TextView) findViewById(R.id.user_submit);
		user_submit.setOnClickListener(new View.OnClickListener(){
				@Override
					public void onClick(View v) {
					// The nick is sent as typed, including empty text; only the null check guards
					// it.
					if(user_nick.getText()!=null){
							userBaseInfo.setNick(user_nick.getText().toString());
							new MyTask(UserDetailsActivity.this).execute();
					}
			}
		});
		LinearLayout user_audiTorname_disp=(LinearLayout) findViewById(R.id.user_audiTorname_disp);
		// the field can only be filled in within 48 hours of registration
		if(ConfigUtil.subTwoDate(userBaseInfo.getRegTime(), ConfigUtil.getCreateDate(), "yyyy-MM-dd HH")<=48){
			// An audiTorname that is already set hides the entry row, so it cannot be changed from
			// here.
			if(userBaseInfo.getAudiTorname() != null && userBaseInfo.getAudiTorname().length()!=0){
				user_audiTorname_disp.setVisibility(View.GONE);
			}else{
				user_audiTorname=(EditText) findViewById(R.id.user_audiTorname);
				user_audiTorname.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Saves and sends an update each time the text reaches exactly 4
						// characters. Shorter or longer input is ignored, and editing the text
						// back to 4 characters sends again.
						if(user_audiTorname.getText()!=null && user_audiTorname.getText().length()==4){
							userBaseInfo.setAudiTorname(user_audiTorname.getText().toString());
							new MyTask(UserDetailsActivity.this).execute();
						}
					}
				});
			}
		}else{
			user_audiTorname_disp.setVisibility(View.GONE);
		}
		LinearLayout user_audiTorname_disp_show=(LinearLayout) findViewById(R.id.user_audiTorname_disp_show);
		// The read-only row appears whenever a value existed when onCreate ran, whether or not the
		// registration window is still open.
		if (userBaseInfo.getAudiTorname() != null && userBaseInfo.getAudiTorname().length() != 0) {
			user_audiTorname_disp_show.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_audiTorname_show)).setText(userBaseInfo.getAudiTorname());
		}
	}
	private void init() {
		LL_real_name = (LinearLayout) findViewById(R.id.LL_real_name);
		LLayout_sex = (LinearLayout) findViewById(R.id.LLayout_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		
		// Passing this works because the activity is itself a click listener; its onClick below
		// routes these two rows.
		LL_real_name.setOnClickListener(this);
		LLayout_sex.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// The super call lets BaseActivity's handler run first for any clicked view, before the
		// switch checks these two rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.LLayout_sex:
			sexDialog();
			break;
		case R.id.LL_real_name:
			toNextActivity(RealNameActivity.class);
			break;
		default:
			break;
		}
	}

	protected void sexDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("请选择性别");
		    // -1 opens the list with no item checked.
		    int check_flag = -1;
		    builder.setSingleChoiceItems(R.array.hobby, check_flag,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped item in R.array.hobby. Only entries equal
					// to "男" or "女" change the sex code, but any choice still sends an update.
					String sex = getResources().getStringArray(R.array.hobby)[which];
					tv_sex.setText(sex);
					if("男".equals(tv_sex.getText().toString())){
						userBaseInfo.setSex("1");
					}
					if("女".equals(tv_sex.getText().toString())){
						userBaseInfo.setSex("2");
					}
					new MyTask(UserDetailsActivity.this).execute();
					dialog.dismiss();
				}
			});
		    builder.create().show();
	}
	private class MyTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private DialogFragment dialog; // each task dismisses the loading dialog it showed
 		public MyTask(Context context){
			this.context = context;
		}
		@Override
		protected String doInBackground(String... params) {
			// Sends the whole shared userBaseInfo, so a nick, sex or audiTorname change also
			// resends every other field as currently held.
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=update", userBaseInfo);
			return string_obj;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the request starts on the background thread, and onPostExecute closes
			// it on every path, including failures.
			dialog = LoadingDialog.newInstance("正在修改请稍等...");
			dialog.show(getFragmentManager(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Checks the field set in doInBackground, which holds the same value as result.
			if (string_obj != null && string_obj.trim().length()!=0 && !"null".equals(string_obj) ) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(string_obj);
				 // The reply replaces the local object; a reply that can't be read is a failure.
				 userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(
							jsonObject, userBaseInfo.getClass());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(UserDetailsActivity.this, "修改失败!",  Toast.LENGTH_LONG).show();
				return;
			}
	       // A server rejection comes back as a user with no id or with S10 equal to "-1". In that
	       // case the app-wide user stored in ApplicationUtil is left unchanged.
	       if (userBaseInfo == null || userBaseInfo.getId()==null || userBaseInfo.getId().trim().length()==0 || "-1".equals(userBaseInfo.getS10())){
	    	   Toast.makeText(UserDetailsActivity.this, "修改失败!",  Toast.LENGTH_LONG).show();
				return ;
	       }
	       ((ApplicationUtil)getApplicationContext()).setUserBaseInfo(userBaseInfo);
	       Toast.makeText(UserDetailsActivity.this, "修改成功!",  Toast.LENGTH_LONG).show();
			}
		}
	}
}
