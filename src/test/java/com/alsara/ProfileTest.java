/*
 * Covers the profile screens: the four tabs listing a user's posts, another user's profile,
 * editing details, the real-name form with its ID photo, and a new head picture. post writes a
 * request straight to the backend through HttpUtil, then sets a status on the stored row, so each
 * tab's filter can be checked against known rows. tab switches the pager and waits until that
 * page's list has an adapter, and contents reads the request texts out of that adapter. Results
 * the screens fetch in the background are awaited with waitFor or waitForToast before asserting.
 * Popup, camera and gallery results are handed back through the activity shadows.
 */
package com.alsara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsara.activity.CameraActivity;
import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.LoginActivity;
import com.alsara.activity.RealNameActivity;
import com.alsara.activity.SetHeadActivity;
import com.alsara.activity.UserDetailsActivity;
import com.alsara.activity.UserInfoActivity;
import com.alsara.activity.util.FragmentAdapter;
import com.alsara.activity.util.refresh.OnRefreshListener;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the saved row by the id in the save reply and sets its status on that row. The row is
	 * returned so a caller can add fields; if no row carries that id, null comes back.
	 */
	private JSONObject post(String by, String content, String status) throws Exception {
		HelpMe h = new HelpMe();
		h.setCreateBy(by);
		h.setHelpMeType("2");
		h.setCash("1");
		h.setContent(content);
		String id = new JSONObject(HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=save", h)).getString("id");
		for (JSONObject o : backend.table("helpMes"))
			if (o.getString("id").equals(id))
				return o.put("status", status);
		return null;
	}

	/** Opens a tab and answers its page's list, once loaded. */
	private ListView tab(UserInfoActivity info, int index) {
		// Header views 0 to 3 are in the same order as the pager's pages, which the next assertion
		// checks.
		info.findViewById(new int[] { R.id.tv_tab_all1, R.id.tv_tab_all2, R.id.tv_tab_all3, R.id.tv_tab_all4 }[index]).performClick();
		ViewPager pager = info.findViewById(R.id.vPager);
		assertEquals(index, pager.getCurrentItem());
		// A one-element array holds the page view because the lambda cannot assign a local. The
		// wait ends once the fragment has a view and its list has an adapter.
		View[] page = new View[1];
		waitFor(() -> (page[0] = ((FragmentAdapter) pager.getAdapter()).getItem(index).getView()) != null
				&& ((ListView) page[0].findViewById(R.id.refreshlistview)).getAdapter() != null);
		return page[0].findViewById(R.id.refreshlistview);
	}

	private static List<String> contents(ListView list) {
		// The list's adapter is a HeaderViewListAdapter, so the wrapped one is unwrapped to count
		// and read only the data rows.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((HelpMe) a.getItem(i)).getContent());
		return out;
	}

	/** My profile shows my figures and, under the four tabs, my posts and those I take part in. */
	@Test
	public void myProfileAndTabs() throws Exception {
		JSONObject user = newUser("13800000051", "0");
		String me = signIn(user).getId();
		// These values are put on the user's JSONObject after sign-in, so the screen must fetch
		// them again to show them; the count also reaches the app's user info.
		user.put("sex", "1").put("qiuzhiCount", "2");
		String other = newUser("13800000052", "0").getString("id");
		post(me, "open", "1");
		post(me, "busy", "9");
		// The other user's row gets my id as its title, and the tabs below then list it among
		// mine.
		post(other, "theirs", "9").put("title", me);
		post(me, "done", "0");
		UserInfoActivity info = start(UserInfoActivity.class);
		waitFor(() -> "nick0051".equals(text(info, R.id.ibt_set_name)));
		assertEquals("男", text(info, R.id.tv_sex));
		assertEquals("求助2次,助人0次,反悔0次", text(info, R.id.user_sub_count));
		assertEquals("2", app().getUserBaseInfo().getQiuzhiCount());
		// Tab 0 lists all four, newest first; tabs 1, 2 and 3 keep only the rows with status "9",
		// "1" and "0".
		assertEquals(Arrays.asList("done", "theirs", "busy", "open"), contents(tab(info, 0)));
		assertEquals(Arrays.asList("theirs", "busy"), contents(tab(info, 1)));
		assertEquals(Arrays.asList("open"), contents(tab(info, 2)));
		ListView list = tab(info, 3);
		assertEquals(Arrays.asList("done"), contents(list));
		// Position 1 is the only data row, because the list has one header view at position 0.
		list.getAdapter().getView(1, null, list).findViewById(R.id.help_details_info).performClick();
		Intent details = opened(info);
		assertEquals(HelpDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("done", ((HelpMe) details.getParcelableExtra("HelpMe")).getContent());
		// On my own profile, ll_personal leads to the details screen.
		info.findViewById(R.id.ll_personal).performClick();
		assertEquals(UserDetailsActivity.class.getName(), opened(info).getComponent().getClassName());
	}

	/** Loading more in a tab keeps the tab's status filter. */
	@Test
	public void loadMoreKeepsFilter() throws Exception {
		String me = signIn(newUser("13800000061", "0")).getId();
		post(me, "open", "1");
		// With eleven status "0" rows and one status "1" row, reaching exactly eleven after
		// loading more shows the next page kept the filter.
		for (int i = 0; i < 11; i++)
			post(me, "done", "0");
		UserInfoActivity info = start(UserInfoActivity.class);
		ListView list = tab(info, 3);
		// The fourth page's fragment is also the list's refresh listener; calling onLoadingMore on
		// it directly asks for the next page.
		ViewPager pager = info.findViewById(R.id.vPager);
		((OnRefreshListener) ((FragmentAdapter) pager.getAdapter()).getItem(3)).onLoadingMore();
		waitFor(() -> contents(list).size() > 10);
		assertEquals(11, contents(list).size());
	}

	/** Another user's profile hides my rows, shows their level and check mark, and keeps me signed in; no user goes to login. */
	@Test
	public void otherUsersProfile() throws Exception {
		// Started with no one signed in, the screen opens login.
		UserInfoActivity none = start(UserInfoActivity.class);
		assertEquals(LoginActivity.class.getName(), opened(none).getComponent().getClassName());
		String me = signIn(newUser("13800000053", "0")).getId();
		JSONObject other = newUser("13800000054", "0").put("score", "650").put("mobileFlag", "1").put("sex", "2");
		// show "true" together with userId opens that user's profile instead of mine.
		Intent intent = new Intent().putExtra("show", "true").putExtra("userId", other.getString("id"));
		UserInfoActivity info = start(UserInfoActivity.class, intent);
		waitFor(() -> "nick0054".equals(text(info, R.id.ibt_set_name)));
		assertEquals("女", text(info, R.id.tv_sex));
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_renzheng).getVisibility());
		// A score of 650 selects the three_zuan drawable, and mobileFlag "1" makes user_renzheng
		// visible.
		assertEquals(R.drawable.three_zuan, shadowOf(info.findViewById(R.id.user_score).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.ll_personal).getVisibility());
		// Viewing another user does not replace the signed-in user.
		assertEquals(me, app().getUserBaseInfo().getId());
	}

	/** Editing the nick, the sex and, within 48 hours of joining, an inviter's code; an unknown code fails. */
	@Test
	public void editDetails() throws Exception {
		// The first user's audiTorid is the code the second user enters as inviter.
		String code = newUser("13800000055", "0").getString("audiTorid");
		String me = signIn(newUser("13800000056", "0")).getId();
		UserDetailsActivity d = start(UserDetailsActivity.class);
		assertEquals("未认证", text(d, R.id.user_mobile_flag));
		((EditText) d.findViewById(R.id.user_nick)).setText("小王");
		d.findViewById(R.id.user_submit).performClick();
		waitForToast("修改成功!");
		assertEquals("小王", backend.user(me).getString("nick"));
		assertEquals("小王", app().getUserBaseInfo().getNick());
		// Reset so that the second success toast, which has the same text, is not matched by the
		// first one.
		ShadowToast.reset();
		d.findViewById(R.id.LLayout_sex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 1 of the sex dialog stores "2".
		shadowOf(sex).clickOnItem(1);
		waitForToast("修改成功!");
		assertEquals("2", backend.user(me).getString("sex"));
		EditText inviter = d.findViewById(R.id.user_audiTorname);
		// Setting the text alone sends the update, with no submit press; an unknown code leaves
		// audiTorname empty.
		inviter.setText("0000");
		waitForToast("修改失败!");
		assertEquals("", backend.user(me).optString("audiTorname"));
		inviter.setText(code);
		waitForToast("修改成功!");
		assertEquals(code, backend.user(me).getString("audiTorname"));
		// The nick set earlier survives the later updates.
		assertEquals("小王", backend.user(me).getString("nick"));
	}

	/** A double tap leaves no loading dialog behind; a reply that is not JSON is a failure. */
	@Test
	public void editTwiceAndUnreadableReply() throws Exception {
		signIn(newUser("13800000060", "0"));
		UserDetailsActivity d = start(UserDetailsActivity.class);
		// Both presses go out before either reply arrives. Two toasts and no fragments left show
		// that each loading dialog was removed.
		d.findViewById(R.id.user_submit).performClick();
		d.findViewById(R.id.user_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(0, d.getFragmentManager().getFragments().size());
		serverAnswersPage();
		d.findViewById(R.id.user_submit).performClick();
		waitForToast("修改失败!");
	}

	/** Past 48 hours the code can no longer be typed, a code set is shown, and a verified user has no real-name step. */
	@Test
	public void detailsLocked() throws Exception {
		// regTime is three days back, past the 48-hour window; withNano(0) drops the fraction and
		// the T becomes a space, giving date and time text.
		JSONObject user = newUser("13800000057", "0").put("mobileFlag", "1").put("audiTorname", "ABCD")
				.put("regTime", LocalDateTime.now().minusDays(3).withNano(0).toString().replace('T', ' '));
		signIn(user);
		UserDetailsActivity d = start(UserDetailsActivity.class);
		// With the window past, the input row is hidden and the stored code is shown as text.
		assertEquals(View.GONE, d.findViewById(R.id.user_audiTorname_disp).getVisibility());
		assertEquals("ABCD", text(d, R.id.user_audiTorname_show));
		assertEquals("已认证", text(d, R.id.user_mobile_flag));
		d.findViewById(R.id.LL_real_name).performClick();
		// For a verified user, the real-name row opens nothing.
		assertEquals(null, opened(d));
	}

	/** The real-name form sends name, ID number and paper type for review, then the ID photo is taken and sent. */
	@Test
	public void realNameAndPhoto() throws Exception {
		String me = signIn(newUser("13800000058", "0")).getId();
		RealNameActivity r = start(RealNameActivity.class);
		// The paper-type label starts empty, and the test waits for that before filling the form.
		waitFor(() -> text(r, R.id.tv_papers).isEmpty());
		((EditText) r.findViewById(R.id.user_real_name)).setText("王五");
		((EditText) r.findViewById(R.id.user_idcard)).setText("110101199001011234");
		r.findViewById(R.id.tv_papers).performClick();
		// Item 1 of the popup's list is the choice the label then shows.
		PopupWindow papers = shadowOf(app()).getLatestPopupWindow();
		((ListView) papers.getContentView()).performItemClick(null, 1, 0);
		assertEquals("学生证", text(r, R.id.tv_papers));
		ArrayList<View> next = new ArrayList<>();
		// The next button is found by its text; pressing it sends the form to the des table.
		r.getWindow().getDecorView().findViewsWithText(next, "下一步", View.FIND_VIEWS_WITH_TEXT);
		next.get(0).performClick();
		waitForToast("提交成功，等待审核");
		JSONObject des = backend.table("des").get(0);
		assertEquals("王五 110101199001011234 学生证", des.getString("realname") + " " + des.getString("idcard") + " " + des.getString("open1"));
		// mobileFlag reads "0" after sending, and the camera screen is opened for the photo.
		assertEquals("0", backend.user(me).getString("mobileFlag"));
		assertEquals(CameraActivity.class.getName(), opened(r).getComponent().getClassName());
		ShadowToast.reset();
		CameraActivity c = start(CameraActivity.class);
		c.findViewById(R.id.camera_take).performClick();
		Intent take = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The cancelled capture changes nothing; the OK result with a bitmap under "data" is sent
		// and stored in open2 as text longer than 100 characters.
		shadowOf(c).receiveResult(take, Activity.RESULT_CANCELED, null);
		shadowOf(c).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitForToast("提交成功，等待审核");
		assertTrue(c.isFinishing());
		assertTrue(backend.table("des").get(0).getString("open2").length() > 100);
	}

	/** A picked picture is scaled, uploaded as the head picture and shown. */
	@Test
	public void newHeadPicture() throws Exception {
		UserBaseInfo me = signIn(newUser("13800000059", "0"));
		SetHeadActivity h = start(SetHeadActivity.class);
		h.findViewById(R.id.set_head_pick).performClick();
		Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400 by 300 PNG is served from a content URI, standing for a picture picked from the
		// gallery.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(h.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("头像设置成功!");
		String url = backend.user(me.getId()).getString("photoUrl");
		assertTrue(url.startsWith(backend.url() + "/upload/"));
		assertEquals(url, app().getUserBaseInfo().getPhotoUrl());
		ImageView head = h.findViewById(R.id.set_head_image);
		// The shown picture is scaled to 200 by 150, half of 400 by 300 with the ratio kept; the
		// uploaded URL lies under the backend's upload path and is copied to the app's user info.
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals(150, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
	}
}
