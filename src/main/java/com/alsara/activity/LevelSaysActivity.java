/*
 * Shows the static level-description layout and holds no other logic.
 */
package com.alsara.activity;

import android.os.Bundle;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;

public class LevelSaysActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_says);
		
	}
	
}
