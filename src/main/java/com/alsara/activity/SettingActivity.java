/*
 * Builds the settings screen for the user held in ApplicationUtil and routes taps on its rows.
 * onCreate reads that user once, hides the password and logout rows when nobody is logged in, and
 * hides only the password row when the password is blank. onClick opens the level, about and
 * password screens or starts an update check. Logout clears the stored login from the "user"
 * preferences and the application object, unregisters push, deletes stored notifications and hands
 * off to the login screen.
 */
package com.alsara.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.xg.NotificationService;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.version.UpdateManager;
import com.tencent.android.tpush.XGPushManager;

/**
 * 个人设置类
 * 
 */
public class SettingActivity extends BaseActivity {
	/**
	 * 控件
	 */
	private LinearLayout ll_setting_pw;// 密码修改
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ll_setting_pw =(LinearLayout) findViewById(R.id.ll_setting_pw);
		ll_setting_pw.setOnClickListener(this);
		
		// This user feeds the visibility checks below and, later, the id that the password-change
		// branch of onClick sends on.
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		Button login_off = (Button) findViewById(R.id.login_off);
		
		// No user object or no id counts as logged out. INVISIBLE keeps both rows' space in the
		// layout but hides them.
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			ll_setting_pw.setVisibility(View.INVISIBLE);
			login_off.setVisibility(View.INVISIBLE);
		} else {
			// A password of only spaces trims to length 0 and is treated as no password, e.g. "  "
			// hides the row.
			if (userBaseInfo.getPassword() == null || userBaseInfo.getPassword().trim().length() == 0) {//无密码时屏蔽修改密码
				ll_setting_pw.setVisibility(View.INVISIBLE);
			}
		}
		
		TextView textView = (TextView) findViewById(R.id.current_version);
		// The label is the version name with a prefix, e.g. "1.2" becomes "当前 v1.2".
		textView.setText("当前 v" + ConfigUtil.getVersionName(this));
		
		user_level = (LinearLayout) findViewById(R.id.user_level);
		ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
		ll_check_update =  (LinearLayout)findViewById(R.id.ll_check_update);
		user_level.setOnClickListener(this);
		ll_check_update.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		
		//退出登录
		login_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these four keys are removed from the "user" preferences. commit writes them
				// synchronously before the next steps run.
				SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				sharedPreferencesEditor.remove("userName");
				sharedPreferencesEditor.remove("nick");
				sharedPreferencesEditor.remove("password");
				sharedPreferencesEditor.remove("user_id");
				sharedPreferencesEditor.commit();
				((ApplicationUtil) getApplicationContext()).setUserBaseInfo(null);
				
				// Push unregistering and notification deletion run after the in-memory user is set
				// to null.
				XGPushManager.unregisterPush(getApplicationContext());
				NotificationService.getInstance(getApplicationContext()).deleteAll();
				
				// The login screen is reached through an implicit action string, so it depends on
				// an activity whose intent filter declares that action. finish then drops settings
				// from the back stack.
				Intent intent = new Intent();  
				intent.setAction("com.alsara.activity.loginactivity");  
				intent.putExtra("check_login_service", "close"); 
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * 用户等级布局
	 */
	private LinearLayout user_level;
	private LinearLayout ll_about_us;// 关于我们
	private LinearLayout ll_check_update;//检查更新
	/**
	 * 用户基本信息
	 **/
	private UserBaseInfo userBaseInfo;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the four rows registered in onCreate are matched here. Any other id falls through
		// to super.onClick.
		switch (id) {
		case R.id.user_level:
			// 用户等级
			toNextActivity(LevelSaysActivity.class);
			break;
		case R.id.ll_check_update:
			// 检查更新
			new UpdateManager(this,ConfigUtil.getVersionName(this),true).checkUpdate();
			break;
		case R.id.ll_about_us:
			// 关于我们
			toNextActivity(AboutUsActivity.class);
			break;
		case R.id.ll_setting_pw:
			// 修改密码
			Intent intent = new Intent(this, SetPassWordActivity.class);
			// This branch can only run while the row is visible, which means a user with an id and
			// a non-blank password.
			intent.putExtra("id", userBaseInfo.getId());
			startActivity(intent);
			break;
		}
		// super.onClick runs after every tap, including the ones handled above.
		super.onClick(v);
	}
}
