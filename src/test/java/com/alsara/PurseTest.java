/*
 * Checks the purse screen and the money log. It covers the balance after a top-up and a
 * withdrawal, the coupon tab, the log order, the redirect to login when signed out, and leaving
 * before loading ends. Setup writes to the backend directly through HttpUtil with model objects.
 * Each screen is then started with the intent the previous screen opened.
 */
package com.alsara;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.activity.LoginActivity;
import com.alsara.activity.MainActivity;
import com.alsara.activity.MoneyLogActivity;
import com.alsara.activity.MyPurseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.Withdraw;
import com.alsara.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PurseTest extends AppTest {

	/** The purse from the menu shows balance, frozen money, coupons, and the money log newest first. */
	@Test
	public void purseShowsMoneyCouponsAndLog() throws Exception {
		JSONObject user = newUser("13800000021", "12.5");
		UserBaseInfo me = signIn(user);
		UserBaseInfo up = new UserBaseInfo();
		up.setId(me.getId());
		// S10 and S2 set to these values on an update, followed by a withdrawal of 3, give the
		// history the log lists: 12.5 + 5 - 3 = 14.5 left, with 3.0 frozen.
		up.setS10("chongzhi");
		up.setS2("5");
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=update", up);
		Withdraw w = new Withdraw();
		w.setCreateBy(me.getId());
		w.setCash("3");
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=withdraw", w);

		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.iv_title_money).performClick();
		Intent intent = opened(main);
		assertEquals(MyPurseActivity.class.getName(), intent.getComponent().getClassName());
		MyPurseActivity purse = start(MyPurseActivity.class, intent);
		TextView money = purse.findViewById(R.id.tv_money);
		// The balance is loaded in the background, so it is polled.
		waitFor(() -> "14.5".equals(money.getText().toString()));
		assertEquals("冻结3.0", ((TextView) purse.findViewById(R.id.tv_freeze_money)).getText().toString());

		purse.findViewById(R.id.tv_tab_youhuiquan).performClick();
		// The coupon tab is page 1 of the pager.
		assertEquals(1, ((ViewPager) purse.findViewById(R.id.vPager)).getCurrentItem());
		ListView coupons = purse.findViewById(R.id.refreshlistview);
		waitFor(() -> coupons.getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) coupons.getAdapter()).getWrappedAdapter();
		assertEquals(3, rows.getCount());
		// The row shows only the date part, the first ten characters of couponsEnd.
		String end = backend.table("coupons").get(0).getString("couponsEnd").substring(0, 10);
		assertEquals(end, ((TextView) rows.getView(0, null, coupons).findViewById(R.id.coupons_end_time)).getText().toString().trim());

		purse.findViewById(R.id.money_log).performClick();
		MoneyLogActivity log = start(MoneyLogActivity.class, opened(purse));
		ListView list = log.findViewById(R.id.money_log_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		TextView second = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
		// Newest first: the withdrawal, with a minus sign, comes before the top-up.
		assertEquals("提现  -3元", first.getText().toString());
		assertEquals("充值  5元", second.getText().toString());
	}

	/** Signed out, the purse and the money log send the user to sign in. */
	@Test
	public void signedOutGoesToLogin() {
		MyPurseActivity purse = start(MyPurseActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(purse).getComponent().getClassName());
		// Both screens also finish themselves after starting login.
		assertTrue(purse.isFinishing());
		MoneyLogActivity log = start(MoneyLogActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(log).getComponent().getClassName());
		assertTrue(log.isFinishing());
	}

	/** Leaving the purse before its requests answer does not crash it. */
	@Test
	public void leftWhileLoading() throws Exception {
		signIn(newUser("13800000022", "1"));
		// The latch blocks the serial executor, so any task queued there while the purse is set up
		// and destroyed waits behind it.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		Robolectric.buildActivity(MyPurseActivity.class).setup().pause().stop().destroy();
		hold.countDown();
		// The serial executor runs tasks in order, so once this marker runs every earlier task has
		// finished; idling the looper then delivers their results to the destroyed activity.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		ShadowLooper.idleMainLooper();
	}
}
