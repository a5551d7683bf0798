/*
 * Tests the check-in screen, which shows seven weekday icons from Monday to Sunday. DAYS is
 * indexed by the ISO day-of-week minus one, and today is taken when the test object is built. One
 * test backdates a backend sign record to yesterday. It checks the streak, rank and icons, then
 * that clicking today's icon adds 5 points once. The other test checks that another day's icon
 * does nothing and that with no user the screen sends to login.
 */
package com.alsara;

import android.widget.ImageView;
import android.widget.TextView;

import com.alsara.activity.LoginActivity;
import com.alsara.activity.SignActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignTest extends AppTest {
	/**
	 * Monday first, matching getDayOfWeek().getValue() of 1 to 7; Wednesday is 3 and maps to
	 * DAYS[2].
	 */
	private static final int[] DAYS = { R.id.sign_monday, R.id.sign_tuesday, R.id.sign_wednesday, R.id.sign_thursday,
			R.id.sign_friday, R.id.sign_saturday, R.id.sign_sunday };
	private final int today = LocalDate.now().getDayOfWeek().getValue();

	/**
	 * Returns the resource id the day's icon drawable was built from.
	 */
	private static int shown(SignActivity sign, int day) {
		return shadowOf(((ImageView) sign.findViewById(DAYS[day - 1])).getDrawable()).getCreatedFromResId();
	}

	/** The streak, rank and this week's signed days are shown; today's icon signs in once. */
	@Test
	public void signInToday() throws Exception {
		UserBaseInfo me = signIn(newUser("13800000021", "0"));
		newUser("13800000022", "0");
		// Signs in through the API, then moves the record to yesterday so the screen sees
		// yesterday signed and today still open.
		HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=signIn", me);
		backend.table("signs").get(0).put("timeLog", LocalDate.now().minusDays(1).toString());
		// Zeroing the score makes the +5 show up as exactly "5".
		backend.user(me.getId()).put("score", "0");
		SignActivity sign = start(SignActivity.class);
		waitFor(() -> "第1名".equals(((TextView) sign.findViewById(R.id.sign_user_info_rank)).getText().toString()));
		assertEquals("1天", ((TextView) sign.findViewById(R.id.sign_user_info_tian)).getText().toString());
		assertEquals(R.drawable.now, shown(sign, today));
		// On Monday, yesterday is in last week and has no icon on this screen.
		if (today > 1)
			waitFor(() -> shown(sign, today - 1) == R.drawable.signsuccess);
		// Days before yesterday show the no icon; on Thursday (4) that checks days 1 and 2, since
		// day 3 is yesterday.
		for (int d = 1; d < today - 1; d++)
			assertEquals(R.drawable.no, shown(sign, d));
		sign.findViewById(DAYS[today - 1]).performClick();
		waitForToast("签到成功，积分+5");
		assertEquals(R.drawable.signsuccess, shown(sign, today));
		assertEquals("5", backend.user(me.getId()).getString("score"));
		// A second click on today's icon is refused and the score stays at 5.
		sign.findViewById(DAYS[today - 1]).performClick();
		waitForToast("今天已经签到过了");
		assertEquals("5", backend.user(me.getId()).getString("score"));
	}

	/** Another day's icon does not sign in; with nobody signed in the screen sends to login. */
	@Test
	public void signInRules() throws Exception {
		SignActivity none = start(SignActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(none).getComponent().getClassName());
		assertTrue(none.isFinishing());
		signIn(newUser("13800000023", "0"));
		SignActivity sign = start(SignActivity.class);
		// The next weekday, wrapping Sunday (7) round to Monday (1), so it is never today.
		int other = today % 7 + 1;
		sign.findViewById(DAYS[other - 1]).performClick();
		assertNotEquals(R.drawable.signsuccess, shown(sign, other));
		sign.findViewById(R.id.btn_close).performClick();
		assertTrue(sign.isFinishing());
	}
}
