/*
 * Drives the two-step registration flow: the first screen takes a phone number and checks a code,
 * and the second takes a nick and a password. Results are checked against the backend's users
 * table and the app's signed-in user. The static helpers type and askCode take the activity (and,
 * for askCode, the test) as arguments, so other test classes can call them too. Each test uses its
 * own phone number. registerRefusals also depends on the order of its steps, because later checks
 * reuse the code issued earlier.
 */
package com.alsara;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alsara.activity.MainActivity;
import com.alsara.activity.Register1Activity;
import com.alsara.activity.RegisterActivity;
import com.alsara.util.DES3Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

	/**
	 * Casts the found view to EditText, so the id must name a text field or the cast throws.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Takes the test as a parameter because a static method cannot call the instance method
	 * waitFor.
	 */
	static void askCode(AppTest t, Activity a, String phone) {
		type(a, R.id.register_username, phone);
		a.findViewById(R.id.get_check_codes).performClick();
		// The code request is done once the next button's background has been built from
		// shape_green, so the wait uses that as its signal.
		t.waitFor(() -> shadowOf(a.findViewById(R.id.register_next).getBackground()).getCreatedFromResId() == R.drawable.shape_green);
	}

	/**
	 * Scans the users table and returns the first row whose userName matches, or null when there
	 * is none; callers use the null to show no account was made.
	 */
	private JSONObject userNamed(String name) {
		for (JSONObject u : backend.table("users"))
			if (name.equals(u.optString("userName")))
				return u;
		return null;
	}

	/** Phone, code, password and nick make an account, which is then the signed-in user on the map. */
	@Test
	public void registerMakesAccount() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		askCode(this, reg, "13800000005");
		type(reg, R.id.check_code, backend.codeFor("13800000005"));
		reg.findViewById(R.id.register_next).performClick();
		// The next screen starts asynchronously, so the test waits for a started intent before
		// reading it.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent next = opened(reg);
		assertEquals(Register1Activity.class.getName(), next.getComponent().getClassName());
		// Starting the second screen with the captured intent carries the first screen's extras
		// into it.
		Register1Activity reg1 = start(Register1Activity.class, next);
		type(reg1, R.id.register_nick, "小李");
		type(reg1, R.id.register_password, "secret1");
		type(reg1, R.id.register_re_password, "secret1");
		reg1.findViewById(R.id.register_submit).performClick();
		waitForToast("用户注册成功！");
		assertEquals(MainActivity.class.getName(), opened(reg1).getComponent().getClassName());
		JSONObject user = userNamed("13800000005");
		assertEquals("小李", user.getString("nick"));
		// The password is stored encoded, so the expected value is the same plaintext run through
		// DES3Utils.encode.
		assertEquals(DES3Utils.encode("secret1"), user.getString("password"));
		assertEquals(user.getString("id"), app().getUserBaseInfo().getId());
	}

	/** A bad phone, a phone already used, a wrong code and a check answered with a page stop at the first step; short or unequal passwords at the second. */
	@Test
	public void registerRefusals() throws Exception {
		// Creates the account for this number first, so the duplicate check fires.
		newUser("13800000006", "0");
		RegisterActivity reg = start(RegisterActivity.class);
		// A seven-digit number fails the format check before any code is requested.
		type(reg, R.id.register_username, "1380000");
		reg.findViewById(R.id.get_check_codes).performClick();
		waitForToast("手机号格式不对");
		type(reg, R.id.register_username, "13800000006");
		reg.findViewById(R.id.get_check_codes).performClick();
		waitForToast("当前手机号已经存在！");
		assertNull(backend.codeFor("13800000006"));
		// A fresh screen, so no state from the refused number carries over.
		reg = start(RegisterActivity.class);
		askCode(this, reg, "13800000007");
		// A five-character code gets the "enter the correct code" toast, while the six-digit wrong
		// code below gets the "expired" toast instead.
		type(reg, R.id.check_code, "12345");
		reg.findViewById(R.id.register_next).performClick();
		waitForToast("请输入正确的验证码！");
		// Picks a six-digit code sure to differ from the issued one: 000001 if the issued code is
		// 000000, otherwise 000000.
		type(reg, R.id.check_code, backend.codeFor("13800000007").equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.register_next).performClick();
		waitForToast("验证码已失效，请重新获取！");
		// Clears earlier toasts so the wait below cannot be satisfied by the toast from the
		// previous step.
		ShadowToast.reset();
		// With a page instead of JSON as the answer, even the issued code ends in the expired
		// toast.
		serverAnswersPage();
		type(reg, R.id.check_code, backend.codeFor("13800000007"));
		reg.findViewById(R.id.register_next).performClick();
		waitForToast("验证码已失效，请重新获取！");
		assertNull(opened(reg));
		// Starts the second step directly with the phone extra, skipping the first screen.
		Register1Activity reg1 = start(Register1Activity.class, new Intent().putExtra("register_username", "13800000007"));
		// Five characters fail the length check before the two entries are compared.
		type(reg1, R.id.register_password, "12345");
		type(reg1, R.id.register_re_password, "12345");
		reg1.findViewById(R.id.register_submit).performClick();
		waitForToast("请输入密码，不低于6位。");
		// The first field now has six characters but the repeat field still holds 12345, so the
		// entries differ.
		type(reg1, R.id.register_password, "123456");
		reg1.findViewById(R.id.register_submit).performClick();
		waitForToast("两次输入密码不一致。");
		assertNull(userNamed("13800000007"));
	}

	/** After a wrong code, the right one still leads on. */
	@Test
	public void rightCodeAfterWrongOne() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		askCode(this, reg, "13800000008");
		String code = backend.codeFor("13800000008");
		// Same differing-code choice as above; the wrong entry must not spoil the issued code for
		// the retry.
		type(reg, R.id.check_code, code.equals("000000") ? "000001" : "000000");
		reg.findViewById(R.id.register_next).performClick();
		waitForToast("验证码已失效，请重新获取！");
		type(reg, R.id.check_code, code);
		reg.findViewById(R.id.register_next).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(Register1Activity.class.getName(), opened(reg).getComponent().getClassName());
	}
}
