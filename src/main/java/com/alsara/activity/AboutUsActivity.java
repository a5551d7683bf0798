/*
 * Shows a fixed about page: the activity only inflates its layout and keeps no state or behaviour
 * of its own.
 */
package com.alsara.activity;

import android.os.Bundle;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;

/**
 * 关于我们：静态页面
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}
}
