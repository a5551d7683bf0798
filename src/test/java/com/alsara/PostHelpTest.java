/*
 * Drives the screen for posting a help request or offer through Robolectric: it fills fields,
 * scrolls the time pickers with synthetic touches and presses submit. It then checks the toasts,
 * the rows the in-process backend stored and the intent the screen opened. pick opens a picker
 * dialog, drags its day column, then confirms or cancels, and returns what the field shows
 * afterwards. The map search screen is started by hand with the intent the posting screen asked
 * for, and its result intent is handed back through the activity shadow.
 */
package com.alsara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsara.activity.AddQiuzhuActivity;
import com.alsara.activity.MapSearchActivity;
import com.alsara.activity.MyPurseActivity;
import com.alsara.model.HelpMe;
import com.alsara.model.UserLocation;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostHelpTest extends AppTest {

	/**
	 * Signs the user in before starting, so the screen opens with a session; the tests pass "1"
	 * for a request and "2" for an offer.
	 */
	private AddQiuzhuActivity open(JSONObject user, String type) throws Exception {
		signIn(user);
		return start(AddQiuzhuActivity.class, new Intent().putExtra("help_me_type", type));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String pick(Activity a, int field, int days) {
		return pick(a, field, days, R.id.ok_submit);
	}

	/**
	 * The main looper is idled so the dialog's views have a height; h, one fifth of it, is used as
	 * one row. Dragging from y 100 to 100 - h * days - 1 moves whole rows plus one pixel: days 0
	 * is a one-pixel drag that keeps the offered value, days 1 a row and a pixel that steps one
	 * day on.
	 */
	private String pick(Activity a, int field, int days, int button) {
		a.findViewById(field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowLooper.idleMainLooper();
		View day = d.findViewById(R.id.day_pv);
		float h = day.getHeight() / 5f;
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - h * days - 1, 0));
		day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - h * days - 1, 0));
		d.findViewById(button).performClick();
		return text(a, field);
	}

	/**
	 * Appends one character at a time so the field's own input handling sees each keystroke; an
	 * empty string only gives the field focus.
	 */
	private void type(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		for (char c : s.toCharArray())
			e.getText().append(c);
	}

	/**
	 * Resetting first means a toast read after the click can only come from this submit.
	 */
	private void submit(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.qiuzhu_submit).performClick();
	}

	/** A request with picked times, a typed two-decimal fee and a place chosen on the map is stored and opens the list. */
	@Test
	public void postsRequest() throws Exception {
		// The second argument is the starting money, as tooLittleMoneyLeadsToPurse reads it back
		// unchanged.
		JSONObject user = newUser("13800000001", "20");
		AddQiuzhuActivity a = open(user, "1");
		long now = System.currentTimeMillis();
		((EditText) a.findViewById(R.id.help_content_value)).setText("帮忙取快递");
		String start = pick(a, R.id.tv_start_time, 0);
		String end = pick(a, R.id.tv_end_time, 1);
		// The start must fall after now and at most twenty minutes later; the end must fall one
		// day after it within ten minutes. For example, a start of 10:05 with an end of 10:05 the
		// next day gives exactly 24 hours.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long s = f.parse(start).getTime();
		assertTrue(start, s > now && s <= now + 20 * 60000);
		long days = f.parse(end).getTime() - s;
		assertTrue(end, days >= 24 * 3600000L && days <= 24 * 3600000L + 10 * 60000);
		// With the fee field focused but empty, submit is refused with the fee prompt.
		type(a, R.id.qiuzhu_xinkufei, "");
		submit(a);
		assertEquals("请输入辛苦费！", ShadowToast.getTextOfLatestToast());
		// The field formats digits itself: "123" reads back as 12.3, and the next "4" makes the
		// 12.34 stored as cash below.
		type(a, R.id.qiuzhu_xinkufei, "123");
		assertEquals("12.3", text(a, R.id.qiuzhu_xinkufei));
		type(a, R.id.qiuzhu_xinkufei, "4");
		a.findViewById(R.id.rl_address).performClick();
		// The same intent is used to start the map screen and to route its result back.
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MapSearchActivity.class.getName(), search.getComponent().getClassName());
		MapSearchActivity m = start(MapSearchActivity.class, search);
		((MapView) m.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2, 121.5)));
		// Moving the map centre starts a lookup whose answer arrives later, so the address label
		// is polled.
		waitFor(() -> text(m, R.id.map_search_address).startsWith("坐标"));
		m.findViewById(R.id.map_search_submit).performClick();
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		// The label shows five decimals, while the stored lat is the plain number 31.2.
		assertEquals("坐标 31.20000,121.50000 附近", text(a, R.id.help_location));
		submit(a);
		waitForToast("添加成功！");
		JSONObject h = backend.table("helpMes").get(0);
		assertEquals("帮忙取快递", h.getString("content"));
		assertEquals("12.34", h.getString("cash"));
		assertEquals(start + ":00", h.getString("startTime"));
		assertEquals(end + ":00", h.getString("endTime"));
		assertEquals("31.2", h.getString("lat"));
		assertEquals("坐标 31.20000,121.50000 附近", h.getString("address"));
		// The JSONObject from newUser is read again after posting, so this checks that the fee was
		// frozen on the author's account.
		assertEquals("12.34", user.getString("freezeMoney"));
		Intent list = opened(a);
		assertEquals("com.alsara.activity.helplistactivity", list.getAction());
		// A request puts flag "0" on the list intent; the offer test expects "1".
		assertEquals("0", list.getStringExtra("add_flag_help_me"));
	}

	/** A free offer by a user without a phone asks for one, keeps it and opens the offer tab. */
	@Test
	public void offerAsksForPhone() throws Exception {
		// The empty mobile is what makes submit open the phone dialog instead of posting.
		JSONObject user = newUser("13800000002", "0").put("mobile", "");
		UserLocation here = new UserLocation();
		here.setLat(39.9);
		here.setLon(116.4);
		here.setAddress("北京市东城区");
		// No map point is picked, so the app's stored location supplies the address kept on the
		// row.
		app().setUserLocation(here);
		AddQiuzhuActivity a = open(user, "2");
		assertEquals("确定助人", text(a, R.id.qiuzhu_submit));
		((EditText) a.findViewById(R.id.help_content_value)).setText("可以帮忙遛狗");
		pick(a, R.id.tv_end_time, 1);
		// For an offer, an empty fee is accepted and stored as cash "0", and money stays at "0".
		type(a, R.id.qiuzhu_xinkufei, "");
		submit(a);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText phone = (EditText) ask.findViewById(R.id.et_set_phone);
		// Three presses walk through the checks in order: empty, malformed "12345", then a valid
		// number that posts and is saved to the user.
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		phone.setText("12345");
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		ask.findViewById(R.id.btn_ok).performClick();
		waitForToast("添加成功！");
		JSONObject h = backend.table("helpMes").get(0);
		assertEquals("2", h.getString("helpMeType"));
		assertEquals("北京市东城区", h.getString("address"));
		assertEquals("0", h.getString("cash"));
		assertEquals("13900000009", user.getString("mobile"));
		assertEquals("0", user.getString("money"));
		assertEquals("1", opened(a).getStringExtra("add_flag_help_me"));
	}

	/** No content, no end time (a picked day cancelled), or an end before the start is refused before anything is sent. */
	@Test
	public void refusesBadTimes() throws Exception {
		// Each refusal is an immediate toast, so no waiting is needed; the last assertion shows
		// none of them reached the backend.
		AddQiuzhuActivity a = open(newUser("13800000003", "20"), "1");
		submit(a);
		assertEquals("请完善信息后再提交！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.help_content_value)).setText("搬家");
		// Cancelling keeps the placeholder text, which submit treats as no end time.
		assertEquals("(请选择)", pick(a, R.id.tv_end_time, 1, R.id.btn_cancel));
		submit(a);
		assertEquals("请设置结束时间！", ShadowToast.getTextOfLatestToast());
		// An end today with a start one day later puts the start after the end.
		pick(a, R.id.tv_end_time, 0);
		pick(a, R.id.tv_start_time, 1);
		submit(a);
		assertEquals("开始时间不能比结束时间晚！", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("helpMes").isEmpty());
	}

	/** An edit the server answers with a page that is not JSON fails. */
	@Test
	public void editAnsweredWithPageFails() throws Exception {
		HelpMe h = new HelpMe();
		h.setId("1");
		h.setContent("搬家");
		h.setCash("5");
		h.setStartTime("2030-01-01 10:00");
		h.setEndTime("2030-01-02 10:00");
		signIn(newUser("13800000005", "20"));
		AddQiuzhuActivity a = start(AddQiuzhuActivity.class, new Intent().putExtra("help_me_type", "1").putExtra("HelpMe", h));
		// From here the server answers with a page that is not JSON, so the edit fails and nothing
		// is opened.
		serverAnswersPage();
		submit(a);
		waitForToast("添加失败！");
		assertNull(opened(a));
	}

	/** A request the purse cannot cover is refused and leads to the purse. */
	@Test
	public void tooLittleMoneyLeadsToPurse() throws Exception {
		// 0.5 cannot cover the request; the failure comes as a dialog after the reply, so its
		// title is polled.
		JSONObject user = newUser("13800000004", "0.5");
		AddQiuzhuActivity a = open(user, "1");
		((EditText) a.findViewById(R.id.help_content_value)).setText("修水管");
		pick(a, R.id.tv_end_time, 1);
		submit(a);
		waitFor(() -> "添加失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账户余额不足以完成此次任务，请先充值！", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The purse start from the button is posted, so the looper is idled before the opened
		// intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(MyPurseActivity.class.getName(), opened(a).getComponent().getClassName());
		assertTrue(backend.table("helpMes").isEmpty());
		assertEquals("0.5", user.getString("money"));
	}

	/** A map point with no address cannot be chosen. */
	@Test
	public void mapPointWithoutAddress() throws Exception {
		MapSearchActivity m = start(MapSearchActivity.class);
		((MapView) m.findViewById(R.id.bmapView)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(95, 10)));
		// Latitude 95 lies outside the valid range of plus or minus 90, so no address is found and
		// the label shows the apology text.
		waitFor(() -> text(m, R.id.map_search_address).startsWith("抱歉"));
		m.findViewById(R.id.map_search_submit).performClick();
		assertEquals("请移动地图选择地址！", ShadowToast.getTextOfLatestToast());
		// The screen stays open instead of returning a point.
		assertFalse(m.isFinishing());
	}
}
