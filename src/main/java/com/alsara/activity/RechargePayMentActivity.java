/*
 * Shows the recharge amount passed in the intent and starts a WeChat payment on submit. pay first
 * replaces the user's row in the local temp_case table with that amount. It then builds a PayReq
 * from the app and merchant constants and hands it to the WeChat API. The screen closes when the
 * request is sent, and a toast appears when sending fails.
 */
package com.alsara.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.model.UserBaseInfo;
import com.alsara.wxapi.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 充值-支付：金额先记入temp.db，微信支付结果由WXPayEntryActivity读取并入账
 */
public class RechargePayMentActivity extends BaseActivity {
	private UserBaseInfo userBaseInfo;
	private String cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_payment);
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			finish();
			return;
		}
		// Amount as text from the previous screen, used both for display and as the stored value.
		cash = getIntent().getStringExtra("recharge_temp_cash");
		((TextView) findViewById(R.id.recharge_pay_cash)).setText(cash + "元");
		findViewById(R.id.recharge_pay_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// 记下本次充值金额，支付回调时入账
		SQLiteDatabase db = openOrCreateDatabase("temp.db", MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_case (user_id TEXT, case_temp TEXT)");
		// Deleting before inserting leaves a single row for this user after each call, so the
		// latest amount replaces an earlier one.
		db.execSQL("DELETE FROM temp_case WHERE user_id=?", new Object[] { userBaseInfo.getId() });
		db.execSQL("INSERT INTO temp_case (user_id, case_temp) VALUES (?, ?)", new Object[] { userBaseInfo.getId(), cash });
		db.close();

		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = "recharge-" + System.currentTimeMillis();
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in seconds, while prepayId uses milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.sign = "";// 无商户服务器，不签名
		if (api.sendReq(req)) {
			finish();
		} else {
			Toast.makeText(this, "支付请求失败!", Toast.LENGTH_LONG).show();
		}
	}
}
