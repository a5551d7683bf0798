/*
 * Lets tests start from a given help state. It makes the author and helper accounts and calls the
 * backend's help_me_api actions through the app's own HttpUtil, so it can post a help, apply,
 * accept an application and re-read the help. It also waits for the next started screen and reads
 * TextView text from screens and list rows.
 */
package com.alsara;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Puts a help into a state through the app's own client, for the jobs that start later. */
public abstract class HelpBase extends AppTest {
	protected JSONObject author, helper;

	/**
	 * Phones ending 0001 and 0002 give nicks nick0001 and nick0002.
	 */
	protected void users(String authorMoney, String helperMoney) throws Exception {
		author = newUser("13800000001", authorMoney);
		helper = newUser("13800000002", helperMoney);
	}

	protected JSONObject api(String action, Object bean) throws Exception {
		// Every action's reply must be a JSON object, or the constructor throws.
		return new JSONObject(HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=" + action, bean));
	}

	protected static String time(int hours) {
		// hours may be negative; the L keeps the product long, since from 597 hours on it would
		// overflow int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	protected HelpMe post(JSONObject author, String type, String cash, int endHours) throws Exception {
		HelpMe h = new HelpMe();
		h.setHelpMeType(type);
		h.setCreateBy(author.getString("id"));
		h.setCash(cash);
		h.setContent("搬家具");
		h.setAddress("幸福小区");
		h.setLat("39.91");
		h.setLon("116.4");
		// Starting an hour ago and ending endHours from now keeps the help open during the test.
		h.setStartTime(time(-1));
		h.setEndTime(time(endHours));
		// Only fields with String or int setters are filled from the save reply.
		return (HelpMe) JsonUtil.jsonToBean(api("save", h), HelpMe.class);
	}

	protected HelpMe fetch(HelpMe h) throws Exception {
		HelpMe q = new HelpMe();
		q.setId(h.getId());
		return (HelpMe) JsonUtil.jsonToBean(api("getHelpMe", q), HelpMe.class);
	}

	protected String apply(HelpMe h, JSONObject user) throws Exception {
		HelpUser u = new HelpUser();
		u.setHelpId(h.getId());
		u.setCreateBy(user.getString("id"));
		u.setPhone(user.getString("mobile"));
		// Returns the id of the new application, which accept needs.
		return api("helpUser", u).getString("id");
	}

	protected void accept(HelpMe h, String applicationId) throws Exception {
		HelpUser u = new HelpUser();
		u.setId(applicationId);
		// Sets remark1 to "J" and upBy to the help's author; inProgress sends this through
		// updateHelpUser to accept the application.
		u.setRemark1("J");
		u.setUpBy(h.getCreateBy());
		api("updateHelpUser", u);
	}

	protected HelpMe inProgress(JSONObject author, JSONObject helper, String type, String cash) throws Exception {
		HelpMe h = post(author, type, cash, 24);
		accept(h, apply(h, helper));
		// Re-read so the returned help carries the state after the accept.
		return fetch(h);
	}

	/** Waits until the activity opens the next screen, of this type. */
	protected Intent opened(Activity a, Class<?> type) {
		// peek leaves the intent in place, so opened(a) below can take it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = opened(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
