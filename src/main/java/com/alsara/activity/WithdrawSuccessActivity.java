/*
 * Shows the withdrawal-success layout; success closes the screen when called with the clicked
 * view.
 */
package com.alsara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alsara.R;

public class WithdrawSuccessActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_success);
	}
	
	public void success(View v){
		finish();
		
	}

}
