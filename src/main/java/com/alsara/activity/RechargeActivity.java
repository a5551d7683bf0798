/*
 * Takes a recharge amount from the logged-in user, accepts only values from 1 to 500, and passes
 * the typed text to RechargePayMentActivity, closing this screen.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.model.UserBaseInfo;

/**
 * 描述：充值
 */
public class RechargeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		final EditText recharge_temp_cash = (EditText) findViewById(R.id.recharge_temp_cash);
		Button recharge_temp_next = (Button) findViewById(R.id.recharge_temp_next);

		UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();

		if (userBaseInfo != null && userBaseInfo.getId() != null) {

			recharge_temp_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empty text or a lone "." is refused before parsing.
					if (recharge_temp_cash.getText() == null
							|| recharge_temp_cash.getText().toString().trim()
									.length() == 0
							|| ".".equals(recharge_temp_cash.getText().toString().trim())) {
						Toast.makeText(RechargeActivity.this, "请输入充值金额!",
								Toast.LENGTH_LONG).show();
					} else {
						// Both ends are allowed: 1 and 500 pass, 0.5 and 500.01 are refused.
						if (Double.parseDouble(recharge_temp_cash.getText()
								.toString()) < 1
								|| Double.parseDouble(recharge_temp_cash.getText()
										.toString()) > 500) {
							Toast.makeText(RechargeActivity.this,
									"充值金额最低1元，最高500元!", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(RechargeActivity.this,
									RechargePayMentActivity.class);
							// The raw text is passed on, not the parsed number, so "05" arrives as
							// "05".
							intent.putExtra("recharge_temp_cash",
									recharge_temp_cash.getText().toString());
							startActivity(intent);
							finish();
						}
					}
				}
			});

		} else {
			toNextActivity(LoginActivity.class);
			finish();
		}

	}

}
