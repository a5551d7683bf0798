/*
 * Drives the top-up path from the purse, to the amount screen, to the pay screen, to the WeChat
 * pay-result screen. The static WXAPIFactory.pay flag decides whether the payment counts as paid,
 * and SENT records the requests sent. Each test sets the flag only around the submit click and
 * resets it in finally, so a failure cannot leave later tests paying. Results are checked on the
 * user's money field and the moneyLogs table.
 */
package com.alsara;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alsara.activity.MyPurseActivity;
import com.alsara.activity.RechargeActivity;
import com.alsara.activity.RechargePayMentActivity;
import com.alsara.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TopUpTest extends AppTest {

	/**
	 * The purse finishes itself when it opens the amount screen; the helper types the amount and
	 * returns the started pay page.
	 */
	private RechargePayMentActivity payPage(String cash) {
		MyPurseActivity purse = start(MyPurseActivity.class);
		purse.findViewById(R.id.recharge_temp).performClick();
		assertTrue(purse.isFinishing());
		RechargeActivity recharge = start(RechargeActivity.class, opened(purse));
		((EditText) recharge.findViewById(R.id.recharge_temp_cash)).setText(cash);
		recharge.findViewById(R.id.recharge_temp_next).performClick();
		return start(RechargePayMentActivity.class, opened(recharge));
	}

	/** A paid top-up from the purse raises the balance, logs it and returns to the purse. */
	@Test
	public void paidTopUpRaisesBalance() throws Exception {
		// Starts at 1.5, so a 20 top-up should leave 21.5.
		JSONObject user = newUser("13800000022", "1.5");
		signIn(user);
		RechargePayMentActivity pay = payPage("20");
		assertEquals("20元", ((TextView) pay.findViewById(R.id.recharge_pay_cash)).getText().toString());
		WXAPIFactory.SENT.clear();
		WXAPIFactory.pay = true;
		try {
			pay.findViewById(R.id.recharge_pay_submit).performClick();
		} finally {
			WXAPIFactory.pay = false;
		}
		assertTrue(WXAPIFactory.SENT.get(0) instanceof PayReq);
		assertTrue(pay.isFinishing());
		// The result screen gets the intent the pay page started, and the credit happens from
		// there.
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, opened(pay));
		waitForToast("充值成功!");
		// The row returned by newUser shows the new balance: 1.5 + 20 = 21.5.
		assertEquals("21.5", user.getString("money"));
		assertEquals("20", backend.table("moneyLogs").get(0).getString("cash"));
		assertEquals(MyPurseActivity.class.getName(), opened(entry).getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	/** Unpaid by default: the pay page reports failure and the balance stays; then a paid retry credits once. */
	@Test
	public void unpaidTopUpLeavesBalance() throws Exception {
		JSONObject user = newUser("13800000122", "0");
		signIn(user);
		// The flag is false by default, so this payment fails.
		RechargePayMentActivity pay = payPage("8");
		pay.findViewById(R.id.recharge_pay_submit).performClick();
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, opened(pay));
		assertEquals("失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// A failed payment leads to no purse screen and logs nothing.
		assertNull(opened(entry));
		assertEquals("0", user.getString("money"));
		assertTrue(backend.table("moneyLogs").isEmpty());

		// The retry of 3 leaves the balance at 3, which shows the failed 8 was never credited.
		pay = payPage("3");
		WXAPIFactory.pay = true;
		try {
			pay.findViewById(R.id.recharge_pay_submit).performClick();
		} finally {
			WXAPIFactory.pay = false;
		}
		start(WXPayEntryActivity.class, opened(pay));
		waitForToast("充值成功!");
		assertEquals("3", user.getString("money"));
	}

	/** The amount must be given and lie within 1 to 500 yuan. */
	@Test
	public void amountChecked() throws Exception {
		signIn(newUser("13800000222", "0"));
		RechargeActivity recharge = start(RechargeActivity.class);
		EditText cash = recharge.findViewById(R.id.recharge_temp_cash);
		recharge.findViewById(R.id.recharge_temp_next).performClick();
		assertEquals("请输入充值金额!", ShadowToast.getTextOfLatestToast());
		// 0.5 is below the 1 yuan floor and 500.01 above the 500 ceiling; both are refused and
		// nothing opens.
		for (String bad : new String[] { "0.5", "500.01" }) {
			cash.setText(bad);
			recharge.findViewById(R.id.recharge_temp_next).performClick();
			assertEquals("充值金额最低1元，最高500元!", ShadowToast.getTextOfLatestToast());
			assertNull(opened(recharge));
		}
		// A lone dot counts as no amount.
		cash.setText(".");
		recharge.findViewById(R.id.recharge_temp_next).performClick();
		assertEquals("请输入充值金额!", ShadowToast.getTextOfLatestToast());
		// Both bounds are allowed, and the amount is passed on as the same string extra.
		for (String good : new String[] { "1", "500" }) {
			cash.setText(good);
			recharge.findViewById(R.id.recharge_temp_next).performClick();
			Intent next = opened(recharge);
			assertEquals(RechargePayMentActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(good, next.getStringExtra("recharge_temp_cash"));
		}
	}

	/** A paid top-up whose update reply is not JSON is reported as failed. */
	@Test
	public void pageReplyIsNoTopUp() throws Exception {
		signIn(newUser("13800000322", "0"));
		RechargePayMentActivity pay = payPage("5");
		WXAPIFactory.pay = true;
		try {
			pay.findViewById(R.id.recharge_pay_submit).performClick();
		} finally {
			WXAPIFactory.pay = false;
		}
		// The page answer is set after the pay click and before the result screen starts, so it
		// reaches the balance update.
		serverAnswersPage();
		start(WXPayEntryActivity.class, opened(pay));
		waitForToast("充值失败，请联系管理员");
	}
}
