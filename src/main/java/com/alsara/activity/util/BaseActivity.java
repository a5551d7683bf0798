/*
 * Gives the common title-bar screens one behaviour: the back button in the title bar closes the
 * current screen. It also adds a helper that opens another activity by class.
 */
package com.alsara.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsara.R;

public class BaseActivity extends CommonActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.common_titlebar_btn_back:
			this.finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binding runs on every resume; each subclass layout must contain
		// common_titlebar_btn_back, or findViewById returns null here.
		onPostOnCreate();
	}
	public final void onPostOnCreate() {
		//返回按钮
		this.findViewById(R.id.common_titlebar_btn_back).setOnClickListener(this);
	}
	


	/**
	 * 跳转界面
	 */
	public void toNextActivity(Class<?> clazz){
		Intent intent= new Intent(this, clazz);
		startActivity(intent);
	}
	
	
}
