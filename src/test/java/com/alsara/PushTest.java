/*
 * Checks push messages end to end. A received message becomes a notification and stays in the
 * system news list until log-off. The notification's content intent opens the screen named in the
 * message, carrying its custom content. helpMeFor builds that content by saving a request and an
 * application through HttpUtil. openFromMessage receives a message, takes the newest
 * notification's saved intent and starts that activity with it. The last tests cover
 * CheckLoginService, which signs this device out once the backend sees another device log in to
 * the same account.
 */
package com.alsara;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.activity.CommentActivity;
import com.alsara.activity.HelpListActivity;
import com.alsara.activity.IntentionListActivity;
import com.alsara.activity.LoginActivity;
import com.alsara.activity.MainActivity;
import com.alsara.activity.SettingActivity;
import com.alsara.activity.SharedActivity;
import com.alsara.activity.SystemNewsActivity;
import com.alsara.controller.CheckLoginService;
import com.alsara.controller.HttpUtil;
import com.alsara.controller.xg.NotificationService;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.DES3Utils;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A message to the author of a request (posted by author, applied to by applicant); answers the HelpMe as pushed. */
	private String helpMeFor(JSONObject author, JSONObject applicant) throws Exception {
		HelpMe h = new HelpMe();
		h.setCreateBy(author.getString("id"));
		h.setHelpMeType("1");
		h.setCash("2");
		h.setContent("帮忙取快递");
		h.setAddress("小区门口");
		h.setLat("39.9");
		h.setLon("116.4");
		// The request is saved first because the application needs its id; only the saved request
		// goes into the returned JSON, under the key HelpMe.
		JSONObject saved = new JSONObject(HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=save", h));
		HelpUser a = new HelpUser();
		a.setHelpId(saved.getString("id"));
		a.setCreateBy(applicant.getString("id"));
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=helpUser", a);
		return new JSONObject().put("HelpMe", saved).toString();
	}

	/** The activity a pushed message's notification opens, with its intent. */
	private <T extends Activity> T openFromMessage(Class<T> type, String custom) {
		// The last argument names the activity to open; the newest notification is the last one in
		// the shadow's list.
		XGPushManager.receive(app(), "5i帮", "消息", custom, type.getName());
		List<Notification> all = notifications().getAllNotifications();
		Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built with the saved intent itself, so it gets the custom content as a
		// tap on the notification would deliver it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A message is shown and kept, listed newest first from the menu, and cleared by log-off. */
	@Test
	public void messagesShownListedAndClearedOnLogOff() throws Exception {
		signIn(newUser("13800000025", "0"));
		// The custom content "{}" carries nothing, so these two only exercise display and listing.
		XGPushManager.receive(app(), "新的申请", "有人申请了你的求助", "{}");
		XGPushManager.receive(app(), "请评价", "任务已完成", "{}");
		assertEquals(2, notifications().size());
		assertEquals("请评价", notifications().getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));

		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.iv_system_news).performClick();
		SystemNewsActivity news = start(SystemNewsActivity.class, opened(main));
		ListView list = news.findViewById(R.id.system_news_list);
		// Listed newest first, so row 0 is the second message. Its time text is 19 characters
		// long, the length of a date and a time with seconds.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("请评价", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		assertEquals("任务已完成", ((TextView) row.findViewById(R.id.news_content)).getText().toString());
		assertEquals(19, ((TextView) row.findViewById(R.id.news_time)).getText().length());

		SettingActivity setting = start(SettingActivity.class);
		setting.findViewById(R.id.login_off).performClick();
		assertEquals("com.alsara.activity.loginactivity", opened(setting).getAction());
		// Log-off unregisters from push and clears the kept messages, so a fresh news screen lists
		// none.
		assertFalse(XGPushManager.registered);
		news = start(SystemNewsActivity.class);
		assertEquals(0, ((ListView) news.findViewById(R.id.system_news_list)).getAdapter().getCount());
	}

	/** A message about an application opens the applicant list, restoring the signed-in author from storage. */
	@Test
	public void messageOpensApplicants() throws Exception {
		JSONObject author = newUser("13800000125", "10");
		JSONObject applicant = newUser("13800000225", "0");
		String custom = helpMeFor(author, applicant);
		signIn(author);
		// Clearing the in-memory user makes the page restore the author from storage, which is why
		// the wait also covers getUserBaseInfo.
		app().setUserBaseInfo(null);
		IntentionListActivity page = openFromMessage(IntentionListActivity.class, custom);
		ListView list = page.findViewById(R.id.intention_list);
		waitFor(() -> list.getAdapter() != null && app().getUserBaseInfo() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.help_user_name);
		// The single row is the applicant from helpMeFor.
		assertEquals("nick0225", name.getText().toString());
		assertEquals(author.getString("id"), app().getUserBaseInfo().getId());
		// Restoring the user also sets the push account to the author's phone and starts
		// CheckLoginService.
		assertEquals("13800000125", XGPushManager.account);
		assertEquals(CheckLoginService.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());
	}

	/** A message about a finished task opens the rating screen; the helper's rating of the author is stored. */
	@Test
	public void messageOpensRating() throws Exception {
		JSONObject author = newUser("13800000325", "10");
		JSONObject helper = newUser("13800000425", "0");
		String custom = helpMeFor(author, helper);
		// Signed in as the helper, the rating is stored with the author as userId and the helper
		// as createBy.
		signIn(helper);
		CommentActivity page = openFromMessage(CommentActivity.class, custom);
		assertEquals("帮忙取快递", ((TextView) page.findViewById(R.id.help_me_content)).getText().toString());
		((EditText) page.findViewById(R.id.comment_info)).setText("很好");
		page.findViewById(R.id.comment_submit).performClick();
		waitForToast("评价完成!");
		assertEquals(SharedActivity.class.getName(), opened(page).getComponent().getClassName());
		JSONObject c = backend.table("comments").get(0);
		assertEquals(author.getString("id"), c.getString("userId"));
		assertEquals(helper.getString("id"), c.getString("createBy"));
		assertEquals("很好", c.getString("commentInfo"));
	}

	/** The account check keeps this device signed in until another device signs in, then logs it out. */
	@Test
	public void accountCheckLogsOutReplacedDevice() throws Exception {
		JSONObject user = newUser("13800000525", "0");
		UserBaseInfo login = new UserBaseInfo();
		login.setUserName("13800000525");
		// The password goes through DES3Utils.encode, and S4 carries ConfigUtil's token for this
		// app, so the account's last login matches this device.
		login.setPassword(DES3Utils.encode("123456"));
		login.setS4(ConfigUtil.getToken(app()));
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=checkLogin", login);
		signIn(user);
		// Creating the service starts a check. The marker on the serial executor and the second
		// idle let that check and its reply run before the test asserts nothing changed.
		Robolectric.buildService(CheckLoginService.class).create();
		ShadowLooper.idleMainLooper();
		AtomicBoolean checked = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
		waitFor(checked::get);
		ShadowLooper.idleMainLooper();
		assertNotNull(app().getUserBaseInfo());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A login with a different S4 value makes the backend see another device.
		login.setS4("another-device");
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=checkLogin", login);
		// Advancing the main looper a minute lets the service run its next check, which clears the
		// session and the stored user_id and starts login.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		waitFor(() -> app().getUserBaseInfo() == null);
		assertNull(app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.alsara.activity.loginactivity", intent.getAction());
		// Setting up the login screen stops the service, which the last assertion checks.
		Robolectric.buildActivity(LoginActivity.class, intent).setup();
		assertEquals(CheckLoginService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	/** A message without custom content opens the applicant list, whose back opens the help list. */
	@Test
	public void messageWithoutContentBackOpensList() {
		// With null custom content the page still opens, and its back button leads to the help
		// list.
		IntentionListActivity page = openFromMessage(IntentionListActivity.class, null);
		page.findViewById(R.id.common_titlebar_btn_back).performClick();
		assertEquals(HelpListActivity.class.getName(), opened(page).getComponent().getClassName());
	}
}
