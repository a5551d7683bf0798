/*
 * Shows the activity_weixin layout through BaseActivity, with no logic or listeners of its own.
 */
package com.alsara.activity;

import android.os.Bundle;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;

public class WeixinActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin);
	}

}
