/*
 * Drives PaymentActivity for helps under way. It checks the coupon and fee figures shown, the
 * money moved between users' money and freezeMoney, the coupons spent and the screen reached
 * afterwards. Each payment screen is waited on until its coupon tip is visible, and paid waits for
 * the success toast and returns the CommentActivity intent. The worked figures use a fee of 10,
 * three usable coupons and 0.5 off per coupon.
 */
package com.alsara;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alsara.activity.CommentActivity;
import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.PaymentActivity;
import com.alsara.model.HelpMe;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends HelpBase {

	private PaymentActivity pay(HelpMe h) {
		PaymentActivity p = start(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("HelpMe", h));
		waitFor(() -> p.findViewById(R.id.daijinquan_tip).getVisibility() == View.VISIBLE);
		return p;
	}

	/**
	 * Only this user's coupons with status "1" are counted, the ones still usable: 3 before
	 * payment and 1 after two are spent.
	 */
	private int coupons(JSONObject user) throws Exception {
		int n = 0;
		for (JSONObject c : backend.table("coupons"))
			if (c.getString("userId").equals(user.getString("id")) && "1".equals(c.getString("status")))
				n++;
		return n;
	}

	private Intent paid(PaymentActivity p) {
		waitForToast("付款已完成！");
		return opened(p, CommentActivity.class);
	}

	/** The author pays from the detail with two coupons, then the rating screen opens. */
	@Test
	public void payWithCouponsThenRate() throws Exception {
		users("50", "0");
		HelpMe h = inProgress(author, helper, "1", "10");
		signIn(author);
		HelpDetailsActivity d = start(HelpDetailsActivity.class, new Intent(app(), HelpDetailsActivity.class).putExtra("HelpMe", h));
		// Once the help is under way, the author's button reads 付款, and clicking it forwards the
		// help to PaymentActivity.
		waitFor(() -> "付款".equals(text(d, R.id.help_details_submit)));
		d.findViewById(R.id.help_details_submit).performClick();
		PaymentActivity p = pay(opened(d).getParcelableExtra("HelpMe"));
		assertEquals("(当前可用3张，单次最多使用3张)", text(p, R.id.daijinquan_tip3));
		assertEquals("10.0", text(p, R.id.help_pay_money));
		((EditText) p.findViewById(R.id.daijinquan_opt)).setText("2");
		// Typing a count ticks the box; 2 coupons take 1.0 off the 10.0 fee, leaving 9.0.
		assertTrue(((CheckBox) p.findViewById(R.id.cb_daijinquan)).isChecked());
		assertEquals("1.0", text(p, R.id.help_dis_money));
		assertEquals("9.0", text(p, R.id.help_pay_money));
		p.findViewById(R.id.payment_submit).performClick();
		Intent rate = paid(p);
		assertEquals("0", backend.table("helpMes").get(0).getString("status"));
		// Posting moved 10 of the author's 50 into freezeMoney. Paying 9 clears the freeze and
		// returns the unused 1, so money is 41 and freezeMoney 0, while the helper receives 9.
		assertEquals("41", author.getString("money"));
		assertEquals("0", author.getString("freezeMoney"));
		assertEquals("9", helper.getString("money"));
		assertEquals(1, coupons(author));
		CommentActivity c = start(CommentActivity.class, rate);
		assertEquals("搬家具", text(c, R.id.help_me_content));
	}

	/** Too many coupons refused, paying an offer without coupons, paying twice refused, a free help paid on opening. */
	@Test
	public void withoutCouponsTwiceAndFree() throws Exception {
		users("50", "20");
		HelpMe h = inProgress(author, helper, "2", "5");
		signIn(helper);
		PaymentActivity p = pay(h);
		EditText count = p.findViewById(R.id.daijinquan_opt);
		// 4 is more than the three allowed, so the count is rejected and erased, and the fee stays
		// 5.0.
		count.setText("4");
		waitForToast("您输入的张数有错！");
		assertEquals("", count.getText().toString());
		assertEquals("5.0", text(p, R.id.help_pay_money));
		p.findViewById(R.id.payment_submit).performClick();
		paid(p);
		// For an offer (type "2") the helper pays: the helper's money goes from 20 to 15 and the
		// author's from 50 to 55, with no coupon used.
		assertEquals("15", helper.getString("money"));
		assertEquals("55", author.getString("money"));
		assertEquals(3, coupons(helper));
		PaymentActivity again = pay(h);
		again.findViewById(R.id.payment_submit).performClick();
		// A second payment for the same help is refused; no screen opens and the payment screen
		// finishes.
		waitForToast("请勿重复付款！");
		assertNull(opened(again));
		assertTrue(again.isFinishing());
		signIn(author);
		h = inProgress(author, helper, "1", "0");
		// With cash "0" nothing is due, so the screen pays as it opens with no submit click, and
		// the second help becomes status "0".
		PaymentActivity free = start(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("HelpMe", h));
		paid(free);
		assertEquals("0", backend.table("helpMes").get(1).getString("status"));
	}

	/** Typing a coupon count, then unticking the box, spends no coupon and pays the whole fee. */
	@Test
	public void untickedCouponsAreNotSpent() throws Exception {
		users("50", "0");
		signIn(author);
		PaymentActivity p = pay(inProgress(author, helper, "1", "10"));
		((EditText) p.findViewById(R.id.daijinquan_opt)).setText("3");
		((CheckBox) p.findViewById(R.id.cb_daijinquan)).setChecked(false);
		// Unticking drops the typed count: the full 10.0 is shown and paid to the helper, and the
		// author keeps all three coupons.
		assertEquals("10.0", text(p, R.id.help_pay_money));
		p.findViewById(R.id.payment_submit).performClick();
		paid(p);
		assertEquals("10", helper.getString("money"));
		assertEquals(3, coupons(author));
	}

	/** An erased coupon count drops the discount; a reply that is not JSON is no payment. */
	@Test
	public void erasedCountAndPageReply() throws Exception {
		users("50", "0");
		signIn(author);
		PaymentActivity p = pay(inProgress(author, helper, "1", "10"));
		EditText count = p.findViewById(R.id.daijinquan_opt);
		count.setText("2");
		// Clearing the count after typing 2 removes the discount again.
		count.setText("");
		assertEquals("10.0", text(p, R.id.help_pay_money));
		// With replies that are not JSON, the payment fails with a toast and no rating screen
		// opens.
		serverAnswersPage();
		p.findViewById(R.id.payment_submit).performClick();
		waitForToast("付款失败！");
		assertNull(opened(p));
	}
}
