/*
 * Tests the applicant list of a help post against the test backend. Each test makes an author and
 * a helper, posts a help and files applications through HelpBase. It then opens
 * IntentionListActivity as different signed-in users, checking what each row shows and what
 * pressing accept changes on the server.
 */
package com.alsara;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alsara.activity.HelpListActivity;
import com.alsara.activity.IntentionListActivity;
import com.alsara.model.HelpMe;
import com.alsara.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApplicantsTest extends HelpBase {

	private IntentionListActivity open(Intent i) {
		IntentionListActivity a = start(IntentionListActivity.class, i);
		// The screen loads off the main thread, so rows are read only once it has set an adapter.
		waitFor(() -> ((ListView) a.findViewById(R.id.intention_list)).getAdapter() != null);
		return a;
	}

	private IntentionListActivity open(HelpMe h) throws Exception {
		// fetch re-reads the help, so the screen gets the server's current fields.
		return open(new Intent(app(), IntentionListActivity.class).putExtra("HelpMe", fetch(h)));
	}

	private View row(IntentionListActivity a, int i) {
		ListView list = a.findViewById(R.id.intention_list);
		// A null convertView makes the adapter build a fresh row, so a row taken after a click
		// shows the adapter's current data.
		return list.getAdapter().getView(i, null, list);
	}

	/** The author sees the applicant and phone, accepts; the helper then sees the author's phone. */
	@Test
	public void authorAcceptsAndBothSeePhones() throws Exception {
		// The author starts with 50 in money and the helper with 0.
		users("50", "0");
		HelpMe h = post(author, "1", "10", 24);
		apply(h, helper);
		signIn(author);
		IntentionListActivity a = open(h);
		assertEquals(1, ((ListView) a.findViewById(R.id.intention_list)).getAdapter().getCount());
		View row = row(a, 0);
		// nick0002 is "nick" plus the last four digits of the helper's phone.
		assertEquals("nick0002", text(row, R.id.help_user_name));
		assertEquals("13800000002", text(row, R.id.help_user_phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.help_user_phone).getVisibility());
		row.findViewById(R.id.help_user_phone).performClick();
		Intent call = opened(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		row.findViewById(R.id.me_accept).performClick();
		opened(a, HelpListActivity.class);
		// The accept is checked on the stored help: status becomes "9" and title holds the
		// helper's id.
		assertEquals("9", backend.table("helpMes").get(0).getString("status"));
		assertEquals(helper.getString("id"), backend.table("helpMes").get(0).getString("title"));
		signIn(helper);
		row = row(open(h), 0);
		assertEquals("nick0001", text(row, R.id.help_user_name));
		assertEquals("13800000001", text(row, R.id.help_user_phone));
		// For the accepted helper, the accept button shows the in-progress label instead.
		assertEquals("进行中", text(row, R.id.me_accept));
	}

	/** Others see neither accept nor phones; an accept answered with a page that is not JSON, or from a list gone stale, is refused. */
	@Test
	public void othersSeeNoPhoneAndStaleAcceptRefused() throws Exception {
		users("50", "0");
		HelpMe h = post(author, "1", "10", 24);
		apply(h, helper);
		JSONObject other = newUser("13800000003", "0");
		apply(h, other);
		signIn(other);
		// Row 1 is a row seen by the second applicant, who is neither the author nor the accepted
		// helper.
		View row = row(open(h), 1);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.me_accept).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.help_user_phone).getVisibility());
		signIn(author);
		IntentionListActivity a = open(h);
		// From here every request gets a non-JSON page, so the accept must fail with a toast and
		// open no screen.
		serverAnswersPage();
		row(a, 0).findViewById(R.id.me_accept).performClick();
		waitForToast("接受失败！");
		assertNull(opened(a));
		// Clears the last toast so the next waitForToast cannot match the earlier failure.
		ShadowToast.reset();
		// Points the app back at the working backend.
		ConfigUtil.WEB_URL = backend.url();
		row(a, 0).findViewById(R.id.me_accept).performClick();
		opened(a, HelpListActivity.class);
		// The list still offers the second applicant, but the help already has a helper, so this
		// accept is refused and the stored helper stays.
		row(a, 1).findViewById(R.id.me_accept).performClick();
		waitForToast("接受失败！");
		assertEquals(helper.getString("id"), backend.table("helpMes").get(0).getString("title"));
	}
}
