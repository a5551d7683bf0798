/*
 * Checks the splash screen when a user is stored but not in memory. The screen restores that user,
 * registers push under the phone number and starts CheckLoginService. After advancing the main
 * looper it opens the map screen.
 */
package com.alsara;

import android.content.Intent;

import com.alsara.activity.LoadActivity;
import com.alsara.activity.MainActivity;
import com.alsara.controller.CheckLoginService;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	/** The splash restores the stored user, opens the map, registers push and starts the account check. */
	@Test
	public void splashRestoresStoredUser() throws Exception {
		JSONObject user = newUser("13800000001", "0");
		// signIn stores the user; clearing the in-memory copy next leaves only the stored one for
		// the splash to restore.
		signIn(user);
		app().setUserBaseInfo(null);
		LoadActivity load = start(LoadActivity.class);
		waitFor(() -> app().getUserBaseInfo() != null);
		assertEquals(user.getString("id"), app().getUserBaseInfo().getId());
		assertEquals("13800000001", XGPushManager.account);
		Intent service = shadowOf(load).getNextStartedService();
		assertEquals(CheckLoginService.class.getName(), service.getComponent().getClassName());
		// Advancing the main looper by 1500 ms runs the delayed start of the map screen.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), opened(load).getComponent().getClassName());
	}
}
