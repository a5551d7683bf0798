/*
 * Checks the invitation screen. It shows the user's invitation code and loads a QR page for the
 * user id, and fetching that page confirms it contains the code. Its share popup sends WeChat
 * requests that WXAPIFactory.SENT records: one to a chat and one to the timeline, while cancel
 * sends nothing. Each share button dismisses the popup, so the helper opens it again before every
 * click.
 */
package com.alsara;

import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsara.activity.SharedActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareAppTest extends AppTest {

	/**
	 * Clicks share, takes the newest popup from the application shadow and asserts it is showing
	 * before returning it.
	 */
	private PopupWindow openMenu(SharedActivity s) {
		s.findViewById(R.id.btn_share).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	/** My invitation page and code are shown; the menu shares the download page to chat or timeline. */
	@Test
	public void shareApp() throws Exception {
		JSONObject user = newUser("13800000041", "0");
		// The invitation code is read from the user row's audiTorid field.
		String code = user.getString("audiTorid");
		signIn(user);
		SharedActivity s = start(SharedActivity.class);
		assertEquals("我的邀请码：" + code, ((TextView) s.findViewById(R.id.shared_audi_torid)).getText().toString());
		String page = shadowOf((WebView) s.findViewById(R.id.web_qrcode)).getLastLoadedUrl();
		assertEquals(backend.url() + "/com/qrcode.jsp?id=" + user.getString("id"), page);
		// Fetches the QR page from its URL and checks that the invitation code is in it.
		assertTrue(new String(new URL(page).openStream().readAllBytes(), UTF_8).contains(code));
		// Empties the shared list so only the requests sent in this test are counted.
		WXAPIFactory.SENT.clear();
		PopupWindow menu = openMenu(s);
		menu.getContentView().findViewById(R.id.btn_weixin).performClick();
		// A share choice closes the popup.
		assertFalse(menu.isShowing());
		menu = openMenu(s);
		menu.getContentView().findViewById(R.id.btn_wxpengyouquan).performClick();
		menu = openMenu(s);
		// Cancel closes the popup without sending, which leaves exactly two requests.
		menu.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(menu.isShowing());
		assertEquals(2, WXAPIFactory.SENT.size());
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		// The shared link is a fixed download page, not an address on the backend.
		assertEquals("http://www.helpapp.example/help/download.html", chat.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(1)).scene);
	}
}
