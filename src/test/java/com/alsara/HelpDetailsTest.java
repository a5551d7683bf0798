/*
 * Drives HelpDetailsActivity against the backend tables shared through HelpBase. Each test seeds
 * users and a help, signs someone in, opens the detail screen, then checks labels, toasts, started
 * intents and the rows the backend ends up with. The help_details_submit button changes meaning
 * with who is signed in and with the help's state. So each test sets up one of these cases: a
 * neighbour, a guest, the author, the taker, or a help that is expired, applied for or finished.
 * Popup menu items are reached through menu, and results are awaited with waitFor and waitForToast
 * because the screen's replies arrive later.
 */
package com.alsara;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alsara.activity.AddQiuzhuActivity;
import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.HelpListActivity;
import com.alsara.activity.IntentionListActivity;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpDetailsTest extends HelpBase {

	/**
	 * Returns only once the content text is filled, which shows the fetched detail has been bound;
	 * assertions made earlier would read empty views.
	 */
	private HelpDetailsActivity open(HelpMe h) {
		HelpDetailsActivity a = start(HelpDetailsActivity.class, new Intent(app(), HelpDetailsActivity.class).putExtra("HelpMe", h));
		waitFor(() -> text(a, R.id.help_me_content_details).length() > 0);
		return a;
	}

	/**
	 * The popup must be opened by clicking user_createby_flag first, because the item is fired by
	 * id on whatever menu getLatestPopupMenu returns.
	 */
	private void menu(HelpDetailsActivity a, int item) {
		a.findViewById(R.id.user_createby_flag).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	/** A neighbour sees a request as the server holds it, the walking route to it, and applies. */
	@Test
	public void detailShownRouteDrawnAndApplied() throws Exception {
		users("50", "0");
		HelpMe h = post(author, "1", "10", 24);
		signIn(helper);
		// The location goes on the app before open, because the walking route is drawn from it to
		// the help.
		UserLocation here = new UserLocation();
		here.setLat(39.9);
		here.setLon(116.39);
		app().setUserLocation(here);
		HelpDetailsActivity a = open(h);
		assertEquals("求助详情", text(a, R.id.help_details_title_c));
		assertEquals("nick0001", text(a, R.id.help_user_nick));
		assertEquals("搬家具", text(a, R.id.help_me_content_details));
		assertEquals("10元", text(a, R.id.tv_help_money));
		// Times are cut to month, day, hour and minute: substring(5, 16) of "2030-01-02 08:30:00"
		// gives "01-02 08:30", and the two are joined by " 至 ".
		assertEquals(h.getStartTime().substring(5, 16) + " 至 " + h.getEndTime().substring(5, 16), text(a, R.id.tv_help_time));
		assertEquals("等待申请", text(a, R.id.help_status_temp));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// The route arrives asynchronously; three overlays are expected, the first a polyline
		// whose third point lies at latitude 39.91.
		waitFor(() -> map.getOverlays().size() == 3);
		assertEquals(39.91, ((Polyline) map.getOverlays().get(0)).getPoints().get(2).latitude, 1e-9);
		assertEquals("我能帮", text(a, R.id.help_details_submit));
		a.findViewById(R.id.help_details_submit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The apply dialog is prefilled with the signed-in helper's phone, and that phone is what
		// lands on the saved application row.
		assertEquals("13800000002", ((EditText) d.findViewById(R.id.et_set_phone)).getText().toString());
		d.findViewById(R.id.btn_ok).performClick();
		waitForToast("申请成功！");
		JSONObject applied = backend.table("helpUsers").get(0);
		assertEquals(helper.getString("id"), applied.getString("createBy"));
		assertEquals("13800000002", applied.getString("phone"));
	}

	/** Applying is refused to a guest, with a bad phone, a second time, and short of money for an offer. */
	@Test
	public void applyRefusals() throws Exception {
		users("50", "5");
		HelpMe h = post(author, "1", "10", 24);
		// Nobody is signed in yet, so the button only toasts and sends the guest to login; the
		// action is compared in lower case.
		HelpDetailsActivity a = open(h);
		a.findViewById(R.id.help_details_submit).performClick();
		waitForToast("对不起，请您先登录，再操作！");
		assertEquals("com.alsara.activity.loginactivity", opened(a).getAction());
		signIn(helper);
		// The screen is reopened after signIn so that it reads the new user.
		a = open(h);
		a.findViewById(R.id.help_details_submit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_set_phone)).setText("1380000");
		// "1380000" has only seven digits, so the phone check fails and the dialog stays open for
		// another try.
		d.findViewById(R.id.btn_ok).performClick();
		waitForToast("手机号格式不对");
		assertTrue(d.isShowing());
		// apply records the helper's application directly, so the retry from the still-open dialog
		// is a duplicate: the toast is "失败!" and the table still holds one row.
		apply(h, helper);
		((EditText) d.findViewById(R.id.et_set_phone)).setText("13800000002");
		d.findViewById(R.id.btn_ok).performClick();
		waitForToast("失败!");
		assertEquals(1, backend.table("helpUsers").size());
		// Type "2" with cash 20 is an offer, so the button reads 我需要; users was seeded with "5" as
		// its second value, below the 20 asked, and taking the offer is refused.
		a = open(post(author, "2", "20", 24));
		assertEquals("我需要", text(a, R.id.help_details_submit));
		a.findViewById(R.id.help_details_submit).performClick();
		waitForToast("对不起，账户余额不足！");
	}

	/** The author edits the request through the edit screen, then deletes it and gets the frozen cash back. */
	@Test
	public void authorEditsThenDeletes() throws Exception {
		users("50", "0");
		signIn(author);
		// Only the author sees 编辑 on the button and the visible menu flag.
		HelpDetailsActivity a = open(post(author, "1", "10", 24));
		assertEquals("编辑", text(a, R.id.help_details_submit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_createby_flag).getVisibility());
		a.findViewById(R.id.help_details_submit).performClick();
		// The edit screen is built from the intent the detail screen started.
		AddQiuzhuActivity edit = start(AddQiuzhuActivity.class, opened(a, AddQiuzhuActivity.class));
		((EditText) edit.findViewById(R.id.qiuzhu_xinkufei)).setText("15");
		edit.findViewById(R.id.qiuzhu_submit).performClick();
		waitForToast("添加成功！");
		assertEquals("com.alsara.activity.helplistactivity", opened(edit).getAction());
		// The edit updates the same row instead of adding one. The author's money goes from 50 to
		// 35, which is 50 minus the new cash of 15.
		assertEquals(1, backend.table("helpMes").size());
		assertEquals("15", backend.table("helpMes").get(0).getString("cash"));
		assertEquals("35", author.getString("money"));
		// Deleting through the popup returns to the list and removes the row. It also gives the 15
		// back: money 50 and freezeMoney 0.
		menu(a, R.id.help_del);
		opened(a, HelpListActivity.class);
		assertTrue(backend.table("helpMes").isEmpty());
		assertEquals("50", author.getString("money"));
		assertEquals("0", author.getString("freezeMoney"));
	}

	/** The helper takes back three times in a day; the fourth is refused and the help stays in progress. */
	@Test
	public void fourthTakeBackInADayRefused() throws Exception {
		users("50", "0");
		HelpMe h = inProgress(author, helper, "1", "10");
		signIn(helper);
		HelpDetailsActivity a = open(h);
		assertEquals("进行中", text(a, R.id.help_details_submit));
		menu(a, R.id.help_return);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		opened(a, HelpListActivity.class);
		// After a take-back the help returns to status "1" with an empty title, and the helper's
		// fanhuiCount records it.
		assertEquals("1", backend.table("helpMes").get(0).getString("status"));
		assertEquals("", backend.table("helpMes").get(0).getString("title"));
		assertEquals("1", helper.getString("fanhuiCount"));
		String application = backend.table("helpUsers").get(0).getString("id");
		HelpUser back = new HelpUser();
		back.setHelpId(h.getId());
		back.setCreateBy(helper.getString("id"));
		back.setRemark1("S");
		// Each round, accept puts the help back under way. The first two rounds also post
		// updateHelpUser with remark1 "S" for the helper, standing for take-backs two and three.
		// The last round leaves the help under way for the fourth attempt through the UI.
		for (int i = 0; i < 3; i++) {
			accept(h, application);
			if (i < 2)
				api("updateHelpUser", back);
		}
		a = open(h);
		menu(a, R.id.help_return);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The fourth take-back that day is refused, and status stays "9", the value the list shows
		// as 进行中.
		waitForToast("对不起，一天之内只能有三次反悔的机会！");
		assertEquals("9", backend.table("helpMes").get(0).getString("status"));
	}

	/** Expired, applied-for and finished helps show their state and what the button then does. */
	@Test
	public void expiredAppliedAndFinishedStates() throws Exception {
		users("50", "0");
		signIn(helper);
		// A negative last argument yields a help already past its end, so it shows 已过期 and the
		// button only toasts.
		HelpDetailsActivity a = open(post(author, "1", "10", -1));
		assertEquals("已过期", text(a, R.id.help_status_temp));
		a.findViewById(R.id.help_details_submit).performClick();
		waitForToast("对不起，当前任务已过期失效！");
		HelpMe h = post(author, "1", "10", 24);
		// An application by a third user turns the status into a count ("1人申请"), and tapping it
		// opens IntentionListActivity.
		apply(h, newUser("13800000003", "0"));
		a = open(h);
		assertEquals("1人申请", text(a, R.id.help_status_temp));
		a.findViewById(R.id.help_status_temp).performClick();
		opened(a, IntentionListActivity.class);
		h = inProgress(author, helper, "1", "10");
		// Paying through the api finishes the help; the helper then sees 已完成 and a button reading
		// 来晚了.
		api("pay", h);
		a = open(h);
		assertEquals("已完成", text(a, R.id.help_status_temp));
		assertEquals("来晚了", text(a, R.id.help_details_submit));
	}
}
