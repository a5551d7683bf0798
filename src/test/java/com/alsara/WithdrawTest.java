/*
 * Robolectric tests of the withdrawal page. Each test signs in a fresh user, then fills the
 * amount, bank card and phone fields through fill and presses OK. It then checks the toasts, the
 * next started activity, and the user and withdraws records kept by the test backend. The user
 * JSONObject is changed after sign-in to set the stored money, and the assertions read money and
 * freezeMoney back from that same object.
 */
package com.alsara;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsara.activity.MyPurseActivity;
import com.alsara.activity.WithdrawActivity;
import com.alsara.activity.WithdrawSuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawTest extends AppTest {

	/**
	 * A bank row is clicked only when bank is non-zero, so passing 0 leaves the current choice as
	 * it was. The three fields are set before OK is clicked, so each call submits the form once.
	 */
	private void fill(WithdrawActivity page, int bank, String cash, String code, String phone) {
		if (bank != 0)
			page.findViewById(bank).performClick();
		((EditText) page.findViewById(R.id.et_input_amount)).setText(cash);
		((EditText) page.findViewById(R.id.et_bank_code)).setText(code);
		((EditText) page.findViewById(R.id.bank_phone)).setText(phone);
		page.findViewById(R.id.OK).performClick();
	}

	/**
	 * Gives the drawable resource id the ImageView was created from, which tells the selected icon
	 * from the unselected one.
	 */
	private int icon(WithdrawActivity page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** From the purse, a withdrawal to the chosen bank opens the success page and freezes the money. */
	@Test
	public void withdrawFreezesMoney() throws Exception {
		JSONObject user = newUser("13800000023", "0");
		signIn(user);
		// Set after sign-in; the purse is expected to show this value, as the waitFor below
		// checks.
		user.put("money", "12.5");
		MyPurseActivity purse = start(MyPurseActivity.class);
		waitFor(() -> "12.5".equals(((TextView) purse.findViewById(R.id.tv_money)).getText().toString()));
		purse.findViewById(R.id.common_titlebar_btn_back1).performClick();
		WithdrawActivity page = start(WithdrawActivity.class, opened(purse));
		assertEquals("12.5", ((TextView) page.findViewById(R.id.tv_balance)).getText().toString());
		// One bank is picked here and fill then picks another, so the icon checks show that only
		// the last choice stays selected.
		page.findViewById(R.id.Rl_zhongguo_bank).performClick();
		fill(page, R.id.Rl_jTong_bank, "10", "6222020000000001", "13900000023");
		assertEquals(R.drawable.xuanze, icon(page, R.id.iv_jiao));
		assertEquals(R.drawable.buxuan, icon(page, R.id.iv_zhongguo));
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		WithdrawSuccessActivity done = start(WithdrawSuccessActivity.class, opened(page));
		// The 12.5 balance less the 10 withdrawn leaves 2.5, and the 10 moves to freezeMoney.
		assertEquals("2.5", user.getString("money"));
		assertEquals("10", user.getString("freezeMoney"));
		JSONObject w = backend.table("withdraws").get(0);
		// The row chosen by fill is stored as bank 5; the other test's row stores 6.
		assertEquals("5", w.getString("bank"));
		assertEquals("6222020000000001", w.getString("bankCode"));
		assertEquals("13900000023", w.getString("phone"));
		// The success layout's root is the first child of the content frame, and its second child
		// is expected to close the page.
		ViewGroup root = (ViewGroup) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		assertTrue(done.isFinishing());
	}

	/** Bank, phone, completeness and the shown balance are checked before anything is sent; the full balance may go. */
	@Test
	public void inputsChecked() throws Exception {
		JSONObject user = newUser("13800000123", "12.5");
		signIn(user);
		WithdrawActivity page = start(WithdrawActivity.class);
		// Bank 0 clicks no row, so the missing bank is reported before any other check.
		fill(page, 0, "5", "6222", "13900000023");
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		fill(page, R.id.Rl_zShang_bank, "5", "", "13900000023");
		assertEquals("信息输入不完全，请重新输入", ShadowToast.getTextOfLatestToast());
		// Cleared so that showedToast below can only match a toast from the next submission.
		ShadowToast.reset();
		fill(page, R.id.Rl_zShang_bank, "5", "6222", "1234");
		assertTrue(ShadowToast.showedToast("手机号格式不对"));
		// 12.6 is 0.1 over the 12.5 shown, so it is refused on the page.
		fill(page, R.id.Rl_zShang_bank, "12.6", "6222", "13900000023");
		assertEquals("输入金额不能大于可提金额，请重新输入", ShadowToast.getTextOfLatestToast());
		// A lone dot is reported as incomplete input, not as an amount.
		fill(page, R.id.Rl_zShang_bank, ".", "6222", "13900000023");
		assertEquals("信息输入不完全，请重新输入", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions above may start the next page or reach the backend.
		assertNull(shadowOf(page).peekNextStartedActivity());
		assertTrue(backend.table("withdraws").isEmpty());
		// Exactly the full balance is accepted, and the stored money drops to 0.
		fill(page, R.id.Rl_zShang_bank, "12.5", "6222", "13900000023");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("6", backend.table("withdraws").get(0).getString("bank"));
		assertEquals("0", user.getString("money"));
	}

	/** The server refuses more than the stored money when the shown balance is stale. */
	@Test
	public void serverRefusal() throws Exception {
		JSONObject user = newUser("13800000223", "12.5");
		signIn(user);
		// The stored money is lowered to 4 after sign-in, so the 10 passes the page's check
		// against the shown 12.5 and only the server can refuse it.
		user.put("money", "4");
		WithdrawActivity page = start(WithdrawActivity.class);
		fill(page, R.id.Rl_jShe_bank, "10", "6222", "13900000023");
		waitForToast("提现失败");
		assertNull(shadowOf(page).peekNextStartedActivity());
		// The refused request leaves the stored money unchanged.
		assertEquals("4", user.getString("money"));
	}
}
