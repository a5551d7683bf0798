/*
 * Covers the settings screen: opening the level and about pages, logging off, checking for an
 * update and changing the password. Log-off is checked by four effects: no in-memory user, no
 * stored user_id, push unregistered, and a login intent carrying the "close" extra. The update
 * check reads a newer version from a system property that is cleared in finally. That keeps a
 * failed assertion from leaving the property set for later tests.
 */
package com.alsara;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsara.activity.AboutUsActivity;
import com.alsara.activity.LevelSaysActivity;
import com.alsara.activity.LoginActivity;
import com.alsara.activity.SetPassWordActivity;
import com.alsara.activity.SettingActivity;
import com.alsara.util.DES3Utils;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	/** The level and about pages open; log off forgets the user, stops push and opens login. */
	@Test
	public void pagesAndLogOff() throws Exception {
		signIn(newUser("13800000031", "0"));
		// Registers push first, so the later check that it is no longer registered shows that
		// log-off undid it.
		XGPushManager.registerPush(app(), "13800000031");
		SettingActivity s = start(SettingActivity.class);
		assertEquals("当前 v1.0", ((TextView) s.findViewById(R.id.current_version)).getText().toString());
		s.findViewById(R.id.user_level).performClick();
		start(LevelSaysActivity.class, opened(s));
		s.findViewById(R.id.ll_about_us).performClick();
		start(AboutUsActivity.class, opened(s));
		s.findViewById(R.id.login_off).performClick();
		assertNull(app().getUserBaseInfo());
		// The stored copy of the user in the "user" preferences must be gone, not just the
		// in-memory one.
		assertFalse(app().getSharedPreferences("user", Context.MODE_PRIVATE).contains("user_id"));
		assertFalse(XGPushManager.registered);
		Intent login = opened(s);
		// The intent is resolved through the package manager instead of read from getComponent.
		assertEquals(LoginActivity.class.getName(), app().getPackageManager().resolveActivity(login, 0).activityInfo.name);
		assertEquals("close", login.getStringExtra("check_login_service"));
		assertTrue(s.isFinishing());
	}

	/** Check for update: the same version says so, a newer one offers its download; no user hides the account rows. */
	@Test
	public void checkForUpdate() {
		// Nobody is signed in, so the password and log-off rows are INVISIBLE (not GONE).
		SettingActivity s = start(SettingActivity.class);
		assertEquals(View.INVISIBLE, s.findViewById(R.id.ll_setting_pw).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.login_off).getVisibility());
		s.findViewById(R.id.ll_check_update).performClick();
		waitForToast("当前已是最新版本");
		// With backend.version set to 1.0.1 the check sees a version newer than the shown v1.0, as
		// the dialog text asserts.
		System.setProperty("backend.version", "1.0.1");
		try {
			s.findViewById(R.id.ll_check_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("最新版本 v1.0.1，是否更新？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work queued by the button click before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(backend.url() + "/download", opened(s).getDataString());
		} finally {
			System.clearProperty("backend.version");
		}
	}

	/** Changing the password: differing entries are refused, matching ones are stored encoded. */
	@Test
	public void changePassword() throws Exception {
		String me = signIn(newUser("13800000032", "0")).getId();
		SettingActivity s = start(SettingActivity.class);
		s.findViewById(R.id.ll_setting_pw).performClick();
		SetPassWordActivity p = start(SetPassWordActivity.class, opened(s));
		// With both fields still empty, the screen answers with the mismatch toast.
		p.findViewById(R.id.password_submit).performClick();
		waitForToast("两次输入密码不一致！");
		// Clears toasts so the next wait needs a toast from the next click.
		ShadowToast.reset();
		((EditText) p.findViewById(R.id.new_password)).setText("654321");
		((EditText) p.findViewById(R.id.re_new_password)).setText("654320");
		p.findViewById(R.id.password_submit).performClick();
		waitForToast("两次输入密码不一致！");
		((EditText) p.findViewById(R.id.re_new_password)).setText("654321");
		p.findViewById(R.id.password_submit).performClick();
		waitForToast("修改成功，请重新登录！");
		// The backend keeps the new password in its encoded form.
		assertEquals(DES3Utils.encode("654321"), backend.user(me).getString("password"));
		assertEquals(LoginActivity.class.getName(), opened(p).getComponent().getClassName());
	}
}
