/*
 * Checks the map screen's slide menu. The title button toggles it, and each entry starts its
 * screen. With no user, user center goes to login, and the sign, purse and comment screens
 * redirect there once created. After sign-in the header shows the nick and user center goes to
 * user info. A second test checks the double-back exit rule, which depends on the static
 * CommonActivity.exitTime.
 */
package com.alsara;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alsara.activity.FaqActivity;
import com.alsara.activity.HelpsActivity;
import com.alsara.activity.LoginActivity;
import com.alsara.activity.MainActivity;
import com.alsara.activity.MyPurseActivity;
import com.alsara.activity.SearchActivity;
import com.alsara.activity.SettingActivity;
import com.alsara.activity.SharedActivity;
import com.alsara.activity.SignActivity;
import com.alsara.activity.SystemNewsActivity;
import com.alsara.activity.UserCommentActivity;
import com.alsara.activity.UserInfoActivity;
import com.alsara.activity.util.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SideMenuTest extends AppTest {

	/**
	 * Clicks the view and returns the class name of the activity it started.
	 */
	private String openedBy(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return opened(main).getComponent().getClassName();
	}

	/** The menu opens, each entry opens its screen; with no user the account entries lead to login. */
	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.title_bar_menu_btn).performClick();
		assertFalse(main.slideMenu.isMainScreenShowing());
		assertEquals("未登录", ((TextView) main.findViewById(R.id.ibt_set_name)).getText().toString());
		assertEquals(LoginActivity.class.getName(), openedBy(main, R.id.user_center));
		// screens and entries are parallel arrays: entries[i] must open screens[i], so both keep
		// the same length and order.
		Class<?>[] screens = { SignActivity.class, MyPurseActivity.class, SystemNewsActivity.class, UserCommentActivity.class,
				SearchActivity.class, SharedActivity.class, FaqActivity.class, HelpsActivity.class, SettingActivity.class };
		int[] entries = { R.id.iv_user_qiandao, R.id.iv_title_money, R.id.iv_system_news, R.id.iv_comment,
				R.id.iv_title_jump_search, R.id.tv_shared, R.id.tv_faq, R.id.tv_helps, R.id.tv_setting };
		for (int i = 0; i < entries.length; i++)
			assertEquals(screens[i].getName(), openedBy(main, entries[i]));
		// The menu still starts these three screens with no user, and the screens redirect to
		// login on creation, which create() alone is enough to show.
		for (Class<? extends Activity> account : List.of(SignActivity.class, MyPurseActivity.class, UserCommentActivity.class))
			assertEquals(LoginActivity.class.getName(), opened(Robolectric.buildActivity(account).create().get()).getComponent().getClassName());
		// A second click on the title button closes the menu.
		main.findViewById(R.id.title_bar_menu_btn).performClick();
		assertTrue(main.slideMenu.isMainScreenShowing());
		signIn(newUser("13800000004", "0"));
		// A new map screen is started so its header reads the newly signed-in user.
		main = start(MainActivity.class);
		assertEquals("nick0004", ((TextView) main.findViewById(R.id.ibt_set_name)).getText().toString());
		assertEquals(UserInfoActivity.class.getName(), openedBy(main, R.id.user_center));
	}

	/** Back on the map warns first and exits on a second press within 2 s; a later press warns again. */
	@Test
	public void doubleBackExits() throws Exception {
		// exitTime is static and survives across tests, so it is reset to make the first press
		// count as a first press.
		CommonActivity.exitTime = 0;
		MainActivity main = start(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Sleeping just past the 2 s window makes the next press count as a new first press.
		Thread.sleep(2100);
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// This press comes within 2 s of the previous one, so the screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
