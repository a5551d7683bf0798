/*
 * Exercises HelpListActivity, whose ViewPager holds a request tab (0) and an offer tab (1), each a
 * refreshable ListView fed from the server. Helps are saved through the HTTP save endpoint by
 * post, then read back through the list adapter. The adapter puts one extra item before and one
 * after the helps, which contents skips and loaded waits past. Scrolling is driven by touch drags
 * from drag: dragging up at the end loads the next page, and dragging down at the top reloads.
 * Rows are found among laid-out children, so only visible rows can be checked.
 */
package com.alsara;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.HelpListActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HelpListTest extends AppTest {

	/**
	 * The end time is far in the future and the cash is 2; creation and start times are passed in
	 * so ordering can be tested. The server's reply comes back parsed as JSON.
	 */
	static JSONObject post(JSONObject by, String type, String content, String created, String start) throws Exception {
		HelpMe h = new HelpMe();
		h.setHelpMeType(type);
		h.setContent(content);
		h.setCreateBy(by.getString("id"));
		h.setCreateTime(created);
		h.setStartTime(start);
		h.setEndTime("2099-01-01 00:00:00");
		h.setCash("2");
		h.setAddress("北京");
		h.setLat("39.9");
		h.setLon("116.4");
		return new JSONObject(HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=save", h));
	}

	private ListView list(HelpListActivity a, int tab) {
		// Pager fragments are looked up by the tag FragmentPagerAdapter gives them,
		// "android:switcher:<pager id>:<position>", so tab is a page index.
		View f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + tab).getView();
		return (ListView) f.findViewById(R.id.refreshlistview);
	}

	private ListView loaded(HelpListActivity a, int tab) {
		// More than two adapter items means at least one help besides the two edge items. Idling
		// the main looper afterwards lets rows be laid out before row scans the children.
		waitFor(() -> list(a, tab).getAdapter() != null && list(a, tab).getAdapter().getCount() > 2);
		ShadowLooper.idleMainLooper();
		return list(a, tab);
	}

	private List<String> contents(ListView l) {
		List<String> out = new ArrayList<>();
		// Indexes 1 to count-2 skip the edge items, so the result holds only help contents, in
		// adapter order.
		for (int i = 1; i < l.getAdapter().getCount() - 1; i++)
			out.add(((HelpMe) l.getAdapter().getItem(i)).getContent());
		return out;
	}

	private View row(ListView l, String content) {
		// Only attached children are scanned, so a help scrolled off screen is reported missing
		// with an AssertionError.
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.help_me_content);
			if (t != null && content.equals(t.getText().toString()))
				return l.getChildAt(i);
		}
		throw new AssertionError("no row " + content);
	}

	private TextView status(ListView l, String content) {
		return (TextView) row(l, content).findViewById(R.id.help_me_status);
	}

	/** The two tabs list requests and offers, and a user applies to a request from its row. */
	@Test
	public void tabsAndApply() throws Exception {
		JSONObject author = newUser("13800000001", "100");
		post(author, "1", "求助一", "2026-01-01 10:00:00", "2026-01-02 10:00:00");
		post(author, "2", "助人一", "2026-01-01 11:00:00", "2026-01-02 10:00:00");
		signIn(newUser("13800000002", "0"));
		HelpListActivity a = start(HelpListActivity.class);
		ListView requests = loaded(a, 0);
		assertEquals(List.of("求助一"), contents(requests));
		a.findViewById(R.id.tv_tab_groups).performClick();
		ListView offers = loaded(a, 1);
		assertEquals(List.of("助人一"), contents(offers));
		// The status view doubles as the action button: offers read 我需要 and requests read 我能帮.
		assertEquals("我需要", status(offers, "助人一").getText().toString());
		a.findViewById(R.id.tv_tab_activity).performClick();
		assertEquals("我能帮", status(requests, "求助一").getText().toString());
		status(requests, "求助一").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800000002", ((EditText) ask.findViewById(R.id.et_set_phone)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		waitForToast("申请成功！");
		assertEquals("13800000002", backend.table("helpUsers").get(0).getString("phone"));
		// A second apply to the same request is refused by the server, and no row is added.
		status(requests, "求助一").performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("申请失败！您已经申请过了");
		assertEquals(1, backend.table("helpUsers").size());
	}

	private void sortByStart(HelpListActivity a) {
		a.findViewById(R.id.iv_menu).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		// The second popup child is the start-time sort; its label is asserted so a reordered menu
		// fails here rather than sorting by something else.
		assertEquals("按开始时间", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();
	}

	/** The popup sorts by start time instead of by posting time, also after the add button was used. */
	@Test
	public void sortsFromPopup() throws Exception {
		JSONObject author = newUser("13800000001", "100");
		post(author, "1", "早发晚开", "2026-01-01 10:00:00", "2026-03-01 10:00:00");
		post(author, "1", "晚发早开", "2026-01-02 10:00:00", "2026-02-01 10:00:00");
		HelpListActivity a = start(HelpListActivity.class);
		// By default the newest posting comes first: 晚发早开, posted on Jan 2, is ahead of the Jan 1
		// post. Sorted by start time, the later start leads: 早发晚开 starts in March, ahead of
		// February.
		assertEquals(List.of("晚发早开", "早发晚开"), contents(loaded(a, 0)));
		a.findViewById(R.id.add_data).performClick();
		sortByStart(a);
		// The re-sorted list arrives later, so the order is polled rather than asserted once.
		waitFor(() -> list(a, 0).getAdapter() != null && contents(list(a, 0)).equals(List.of("早发晚开", "晚发早开")));
	}

	private void drag(ListView l, float from, float to) {
		// Four events are sent 500 ms apart: DOWN at from, MOVE halfway, MOVE at to and UP at to,
		// because min(i, 2) / 2 caps the travel. For drag(l, 350, 50) the y values are 350, 200,
		// 50 and 50.
		for (int i = 0; i < 4; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(0, i * 500, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					100, from + (to - from) * Math.min(i, 2) / 2, 0));
		ShadowLooper.idleMainLooper();
	}

	private void toEnd(ListView l) {
		// 14 adapter items means twelve helps plus the two edge items; at most 20 drags are tried
		// before waiting for the second page.
		for (int i = 0; i < 20 && l.getCount() < 14; i++)
			drag(l, 350, 50);
		waitFor(() -> contents(l).size() == 12);
	}

	private JSONObject twelveRequests() throws Exception {
		JSONObject author = newUser("13800000001", "100");
		// The helps are named 求助10 to 求助21 with creation minutes 10 to 21. Newest first puts 求助21
		// on top and 求助10 last at index 11, and only ten fit on the first page.
		for (int i = 10; i < 22; i++)
			post(author, "1", "求助" + i, "2026-01-01 10:" + i + ":00", "2026-01-02 10:00:00");
		return author;
	}

	/** Scrolling to the end loads the next page for a signed-in user too. */
	@Test
	public void loadsMoreSignedIn() throws Exception {
		signIn(twelveRequests());
		toEnd(loaded(start(HelpListActivity.class), 0));
	}

	/** Scrolling to the end loads the next page, also after sorting, and pulling down reloads the first. */
	@Test
	public void loadsMoreAndRefreshes() throws Exception {
		JSONObject author = twelveRequests();
		HelpListActivity a = start(HelpListActivity.class);
		ListView first = loaded(a, 0);
		assertEquals(10, contents(first).size());
		toEnd(first);
		assertEquals("求助10", contents(first).get(11));
		sortByStart(a);
		// Sorting replaces the list view, so the test waits until the old reference is gone before
		// loading again.
		waitFor(() -> list(a, 0) != first);
		ListView l = loaded(a, 0);
		toEnd(l);
		// It is created at 11:00, later than all twelve and after the pages were loaded, so only a
		// reload of the first page can show it.
		post(author, "1", "新求助", "2026-01-01 11:00:00", "2026-01-02 10:00:00");
		// This scrolls back until the first row is visible, and the extra drag then pulls at the
		// top. The reload leaves a single page: 10 helps plus 2 edge items is 12, with 新求助 first.
		for (int i = 0; i < 20 && l.getFirstVisiblePosition() > 0; i++)
			drag(l, 50, 350);
		drag(l, 50, 350);
		waitFor(() -> list(a, 0).getAdapter().getCount() == 12 && "新求助".equals(contents(list(a, 0)).get(0)));
	}

	/** The user's own rows under way come first; an own row opens its details; an offer above the purse is refused. */
	@Test
	public void ownRowsFirst() throws Exception {
		JSONObject other = newUser("13800000001", "100"), me = newUser("13800000002", "10");
		post(me, "1", "我的进行中", "2026-01-01 10:00:00", "2026-01-02 10:00:00");
		// Status "9" is written straight into the backend row, which puts the first request under
		// way without going through apply.
		backend.table("helpMes").get(0).put("status", "9");
		post(me, "1", "我的待申请", "2026-01-02 10:00:00", "2026-01-02 10:00:00");
		post(other, "2", "贵的助人", "2026-01-03 10:00:00", "2026-01-02 10:00:00");
		// Setting money to "1" before signIn leaves less than the offer's cash of 2.
		signIn(me.put("money", "1"));
		HelpListActivity a = start(HelpListActivity.class);
		ListView l = loaded(a, 0);
		// The own request under way comes first although it was posted earlier; the other user's
		// help is an offer and appears only on tab 1.
		assertEquals(List.of("我的进行中", "我的待申请"), contents(l));
		assertEquals("进行中", status(l, "我的进行中").getText().toString());
		assertEquals("待申请", status(l, "我的待申请").getText().toString());
		// On the user's own row, the status view opens details instead of the apply dialog.
		status(l, "我的待申请").performClick();
		assertEquals(HelpDetailsActivity.class.getName(), opened(a).getComponent().getClassName());
		a.findViewById(R.id.tv_tab_groups).performClick();
		status(loaded(a, 1), "贵的助人").performClick();
		assertEquals("对不起，账户余额不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.table("helpUsers").size());
	}

	/** A row handed back for another's closed request by an unverified user drops its marks and click. */
	@Test
	public void recycledRowForgetsOldItem() throws Exception {
		// The signed-in user carries mobileFlag "1", so their own row can show marks before it is
		// reused.
		JSONObject me = newUser("13800000002", "10").put("mobileFlag", "1");
		post(me, "1", "我的", "2026-01-01 10:00:00", "2026-01-02 10:00:00");
		post(newUser("13800000001", "10"), "1", "已完成", "2026-01-02 10:00:00", "2026-01-02 10:00:00");
		// Status "0" closes the other user's request; it is the value a paid help ends up with.
		backend.table("helpMes").get(1).put("status", "0");
		signIn(me);
		ListView l = loaded(start(HelpListActivity.class), 0);
		View r = row(l, "我的");
		// getView is called by hand with the own row as convertView, and +1 skips the leading edge
		// item. The reused view must drop the click listener and hide user_renzheng and ivme,
		// whatever the own row had set on them.
		l.getAdapter().getView(contents(l).indexOf("已完成") + 1, r, l);
		assertFalse(r.findViewById(R.id.help_me_status).hasOnClickListeners());
		assertEquals(View.GONE, r.findViewById(R.id.user_renzheng).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.ivme).getVisibility());
	}
}
