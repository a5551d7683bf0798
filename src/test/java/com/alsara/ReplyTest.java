/*
 * Checks the reply screen reached from a help-list row. Its WebView loads the reply page for that
 * help id, and an empty reply is refused on the device. A sent reply clears the field, is stored,
 * and makes the WebView load the same page again. The page is then fetched by URL to confirm it
 * lists the reply and the replier's nick, and a submit with no user is refused.
 */
package com.alsara;

import android.webkit.WebView;
import android.widget.EditText;

import com.alsara.activity.HelpListActivity;
import com.alsara.activity.ReplyActivity;
import com.alsara.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReplyTest extends AppTest {

	/** A reply from a list row is stored and the reply page is asked for again, now listing it. */
	@Test
	public void repliesAndReloads() throws Exception {
		// HelpListTest.post adds a help item for the given user and returns its row, whose id
		// builds the page URL.
		JSONObject h = HelpListTest.post(newUser("13800000001", "100"), "1", "求助一", "2026-01-01 10:00:00", "2026-01-02 10:00:00");
		signIn(newUser("13800000002", "0"));
		HelpListActivity list = start(HelpListActivity.class);
		// The list rows are built asynchronously, so the test waits for the reply-count view to
		// exist.
		waitFor(() -> list.findViewById(R.id.help_reply_id_count) != null);
		list.findViewById(R.id.help_reply_id_count).performClick();
		ReplyActivity r = start(ReplyActivity.class, opened(list));
		WebView web = (WebView) r.findViewById(R.id.webView1);
		String page = ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getUserService&helpId=" + h.getString("id");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		EditText reply = (EditText) r.findViewById(R.id.help_reply_user);
		r.findViewById(R.id.help_reply_submit).performClick();
		assertEquals("未输入内容!", ShadowToast.getTextOfLatestToast());
		// Loading a blank page first means the wait below passes only once the reply page is
		// loaded again.
		web.loadUrl("about:blank");
		reply.setText("我来帮你");
		r.findViewById(R.id.help_reply_submit).performClick();
		assertEquals("", reply.getText().toString());
		waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
		// Reads the page straight from its URL to see the stored reply, independent of the
		// WebView.
		String shown = new String(new URL(page).openStream().readAllBytes(), UTF_8);
		// The page text is the failure message, so a mismatch prints what was served.
		assertTrue(shown, shown.contains("我来帮你") && shown.contains("nick0002"));
		app().setUserBaseInfo(null);
		reply.setText("再回复");
		r.findViewById(R.id.help_reply_submit).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		// Only the one accepted reply is stored; the refused submits add no row.
		assertEquals(1, backend.table("services").size());
	}
}
