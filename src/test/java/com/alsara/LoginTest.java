/*
 * Drives LoginActivity and the screens it leads to. It covers password sign-in, refusal of a wrong
 * password or a locked user, the forgotten-password path through RegisterActivity and
 * SetPassWordActivity, and the chat-app authorisation button. Users are backend rows, so changing
 * a field such as userType on the returned JSONObject changes what the next login sees. Typing
 * goes through RegisterTest.type, and each next screen is read from the intent the activity
 * started.
 */
package com.alsara;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alsara.activity.LoginActivity;
import com.alsara.activity.MainActivity;
import com.alsara.activity.RegisterActivity;
import com.alsara.activity.SetPassWordActivity;
import com.alsara.util.ConfigUtil;
import com.alsara.util.DES3Utils;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.alsara.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

	/**
	 * Both fields are filled before submit because submit reads them at click time.
	 */
	private void login(LoginActivity login, String name, String password) {
		type(login, R.id.userName, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_submit).performClick();
	}

	/** "look around" opens the map; name and password sign in, keep the user and open the map. */
	@Test
	public void loginWithPassword() throws Exception {
		JSONObject user = newUser("13800000011", "0");
		LoginActivity login = start(LoginActivity.class);
		// Without signing in, "look around" already opens MainActivity.
		login.findViewById(R.id.register_look).performClick();
		assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
		login(login, "13800000011", "123456");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
		// A successful login stores the user in four places: the app's base info, the "user"
		// preferences under user_id, the push account (set to the phone) and the token that
		// ConfigUtil.getToken reads back, equal to the user's s4 field.
		assertEquals(user.getString("id"), app().getUserBaseInfo().getId());
		assertEquals(user.getString("id"), login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null));
		assertEquals("13800000011", XGPushManager.account);
		assertEquals(ConfigUtil.getToken(login), user.getString("s4"));
	}

	/** A wrong password and a locked user are refused; once let in, login goes on to the screen it was asked for. */
	@Test
	public void loginRefusalsAndContinue() throws Exception {
		JSONObject user = newUser("13800000012", "0");
		// userType "-1" makes the right password fail as a locked user.
		user.put("userType", "-1");
		// href_flag and help_me_type ask login to continue to the post screen once it succeeds.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("href_flag", "com.alsara.activity.addqiuzhuactivity")
				.putExtra("help_me_type", "1"));
		login(login, "13800000012", "654321");
		waitForToast("用户名密码错误！");
		login(login, "13800000012", "123456");
		waitForToast("用户被锁定，请联系管理员！");
		// A refused login leaves no user in the app.
		assertNull(app().getUserBaseInfo());
		user.put("userType", "1");
		login(login, "13800000012", "123456");
		waitFor(login::isFinishing);
		// The continuation intent uses href_flag as its action and passes help_me_type on.
		Intent next = opened(login);
		assertEquals("com.alsara.activity.addqiuzhuactivity", next.getAction());
		assertEquals("1", next.getStringExtra("help_me_type"));
	}

	/** Forgot password: the code for a known phone leads to SetPassWordActivity, the new password is kept, back to login. */
	@Test
	public void forgotPassword() throws Exception {
		JSONObject user = newUser("13800000013", "0");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_forget_pwd).performClick();
		RegisterActivity reg = start(RegisterActivity.class, opened(login));
		assertEquals("忘记密码", ((TextView) reg.findViewById(R.id.register_title)).getText().toString());
		RegisterTest.askCode(this, reg, "13800000013");
		// The backend keeps the code it sent for each phone, so the test can type it back.
		type(reg, R.id.check_code, backend.codeFor("13800000013"));
		reg.findViewById(R.id.register_next).performClick();
		// The next screen starts only after the server accepts the code, so the test waits for it.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent next = opened(reg);
		assertEquals(SetPassWordActivity.class.getName(), next.getComponent().getClassName());
		SetPassWordActivity set = start(SetPassWordActivity.class, next);
		type(set, R.id.new_password, "newpass");
		// "newpas" differs from "newpass", so the screen refuses before saving.
		type(set, R.id.re_new_password, "newpas");
		set.findViewById(R.id.password_submit).performClick();
		waitForToast("两次输入密码不一致！");
		type(set, R.id.re_new_password, "newpass");
		set.findViewById(R.id.password_submit).performClick();
		waitForToast("修改成功，请重新登录！");
		assertEquals(LoginActivity.class.getName(), opened(set).getComponent().getClassName());
		// The stored password is in the DES3Utils encoded form, so the new one is compared that
		// way.
		assertEquals(DES3Utils.encode("newpass"), user.getString("password"));
	}

	/** Sign-in with the chat app sends an auth request through its stand-in and shows the wait dialog. */
	@Test
	public void chatAppSignIn() {
		// SENT is static and fills across tests, so it is cleared before counting.
		WXAPIFactory.SENT.clear();
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.wx_login).performClick();
		assertEquals(1, WXAPIFactory.SENT.size());
		// Exactly one auth request goes out, and it asks for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.SENT.get(0)).scope);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
