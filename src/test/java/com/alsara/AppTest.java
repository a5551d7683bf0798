package com.alsara;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.alsara.activity.util.ApplicationUtil;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.DES3Utils;
import com.alsara.util.JsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets its own backend stand-in on a free port of 127.0.0.1, which the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system pick a free port, so tests never share one.
		backend = Backend.start(0);
		// Every request the app builds starts from WEB_URL; resetting it in each test also undoes
		// serverAnswersPage.
		ConfigUtil.WEB_URL = backend.url();
	}

	@After
	public void stopBackend() {
		// Runs even when the test failed, freeing the port.
		backend.stop();
	}

	/** From now on every request is answered with a page that is not JSON: the server's invitation page. */
	protected void serverAnswersPage() {
		// The app's path and query land in the to parameter, e.g.
		// …/com/qrcode.jsp?to=/user_api.do?formAction=getVersion, so the same page comes back
		// whatever the action.
		ConfigUtil.WEB_URL = backend.url() + "/com/qrcode.jsp?to=";
	}

	protected ApplicationUtil app() {
		return (ApplicationUtil) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the app's AsyncTasks answer on real threads. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// AsyncTask results are posted to the main looper. Idling it delivers onPostExecute,
			// and the sleep gives the background threads time to finish.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app shows this toast. */
	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Makes an account on the server the way registration does, and answers its stored record. */
	protected JSONObject newUser(String phone, String money) throws Exception {
		UserBaseInfo user = new UserBaseInfo();
		user.setUserName(phone);
		user.setMobile(phone);
		// Uses the last four digits: "13800000002" gives "nick0002".
		user.setNick("nick" + phone.substring(7));
		// The same encoding that registration sends.
		user.setPassword(DES3Utils.encode("123456"));
		JSONObject made = new JSONObject(HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=register", user));
		JSONObject stored = backend.user(made.getString("id"));
		// The balance is set on the stored record directly; registration does not send one.
		stored.put("money", money);
		return stored;
	}

	/** Keeps the account as the signed-in user, as LoginActivity does. */
	protected UserBaseInfo signIn(JSONObject user) throws Exception {
		UserBaseInfo info = (UserBaseInfo) JsonUtil.jsonToBean(user, UserBaseInfo.class);
		app().setUserBaseInfo(info);
		// Both the in-memory user and the "user_id" preference are set, since screens may read
		// either.
		app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user_id", info.getId()).commit();
		return info;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate and resume, and makes the window visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** The screen the activity opened last, or null. */
	protected Intent opened(Activity activity) {
		// Removes the intent it returns, so a second call gives the next started screen or null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
