/*
 * Tests rating after a paid help: CommentActivity opened from the app or from a push, the rating
 * sent when the screen is left unrated, how stars and targets are stored, the share screen, and
 * the list of comments about a user. Helpers here build a paid help through HelpBase's api calls,
 * then drive the screens and read the backend's comments and helpMes tables.
 */
package com.alsara;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alsara.activity.CommentActivity;
import com.alsara.activity.SharedActivity;
import com.alsara.activity.UserCommentActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.CommentInfo;
import com.alsara.model.HelpMe;
import com.alsara.util.ConfigUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends HelpBase {
	/**
	 * Builds a help in progress between author and helper, pays it through the api, and re-reads
	 * it so the screen gets the paid state.
	 */
	private HelpMe paid() throws Exception {
		users("50", "0");
		HelpMe h = inProgress(author, helper, "1", "10");
		api("pay", h);
		return fetch(h);
	}

	/**
	 * The screen reads the help from the "HelpMe" extra.
	 */
	private Intent rate(HelpMe h) {
		return new Intent(app(), CommentActivity.class).putExtra("HelpMe", h);
	}

	/** The author rates the helper, then shares the app from the share screen. */
	@Test
	public void rateThenShare() throws Exception {
		HelpMe h = paid();
		signIn(author);
		CommentActivity c = start(CommentActivity.class, rate(h));
		((RatingBar) c.findViewById(R.id.coment_start)).setRating(4);
		((EditText) c.findViewById(R.id.comment_info)).setText("很热心");
		c.findViewById(R.id.comment_submit).performClick();
		waitForToast("评价完成!");
		// After a submit the screen moves on to the share screen; its intent is started again
		// below.
		Intent share = opened(c, SharedActivity.class);
		JSONObject saved = backend.table("comments").get(0);
		assertEquals("4", saved.getString("stars"));
		assertEquals("很热心", saved.getString("commentInfo"));
		assertEquals(h.getId(), saved.getString("commentId"));
		assertEquals(author.getString("id"), saved.getString("createBy"));
		assertEquals(helper.getString("id"), saved.getString("userId"));
		// helper is the backend's stored record, so the new score shows without a refetch.
		assertEquals("4", helper.getString("score"));
		SharedActivity s = start(SharedActivity.class, share);
		// The invitation code is the author's audiTorid.
		assertEquals("我的邀请码：" + author.getString("audiTorid"), text(s, R.id.shared_audi_torid));
		assertEquals(ConfigUtil.WEB_URL + "/com/qrcode.jsp?id=" + author.getString("id"),
				shadowOf((WebView) s.findViewById(R.id.web_qrcode)).getLastLoadedUrl());
		// SENT is a static list, so it is cleared before and after this test to keep other tests'
		// messages out.
		WXAPIFactory.SENT.clear();
		s.findViewById(R.id.btn_share).performClick();
		// The share button opens a popup window; its weixin button must send one message to a chat
		// session.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_weixin).performClick();
		assertEquals(1, WXAPIFactory.SENT.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).scene);
		WXAPIFactory.SENT.clear();
	}

	/** Leaving unrated sends two stars for the helper; the helper, from the push, rates the author with zero. */
	@Test
	public void leavingUnratedAndRatingFromPush() throws Exception {
		HelpMe h = paid();
		signIn(author);
		ActivityController<CommentActivity> left = Robolectric.buildActivity(CommentActivity.class, rate(h)).setup();
		// Destroying the screen without a submit sends a comment of its own in the background,
		// hence the wait.
		left.pause().stop().destroy();
		waitFor(() -> backend.table("comments").size() == 1);
		assertEquals("2", backend.table("comments").get(0).getString("stars"));
		assertEquals(helper.getString("id"), backend.table("comments").get(0).getString("userId"));
		signIn(helper);
		// A push delivers the stored help as JSON under "HelpMe" in
		// XGPushManager.EXTRA_CUSTOM_CONTENT; this builds that payload by hand.
		String push = new JSONObject().put("HelpMe", backend.table("helpMes").get(0)).toString();
		CommentActivity c = start(CommentActivity.class, new Intent(app(), CommentActivity.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, push));
		assertEquals("搬家具", text(c, R.id.help_me_content));
		// No stars are set, so this submit must store "0".
		c.findViewById(R.id.comment_submit).performClick();
		waitForToast("评价完成!");
		JSONObject saved = backend.table("comments").get(1);
		assertEquals("0", saved.getString("stars"));
		assertEquals(helper.getString("id"), saved.getString("createBy"));
		assertEquals(author.getString("id"), saved.getString("userId"));
	}

	/** On an offer the one taking part pays, and rates the author, whether leaving unrated or submitting. */
	@Test
	public void offerRatesTheAuthor() throws Exception {
		// For an offer, type "2", the money sits with the helper: the author starts with 0 and the
		// helper with 50.
		users("0", "50");
		HelpMe h = inProgress(author, helper, "2", "10");
		api("pay", h);
		signIn(helper);
		// The first screen is left unrated and the second submits 5 stars; both comments must name
		// the author.
		Robolectric.buildActivity(CommentActivity.class, rate(fetch(h))).setup().pause().stop().destroy();
		CommentActivity c = start(CommentActivity.class, rate(fetch(h)));
		((RatingBar) c.findViewById(R.id.coment_start)).setRating(5);
		c.findViewById(R.id.comment_submit).performClick();
		waitFor(() -> backend.table("comments").size() == 2);
		for (JSONObject saved : backend.table("comments"))
			assertEquals(author.getString("id"), saved.getString("userId"));
		// Two comments, an unrated leave and a 5-star submit, leave the author at 7, consistent
		// with 2 + 5.
		assertEquals("7", author.getString("score"));
	}

	/** The comment sent on leaving unrated names the help it is about. */
	@Test
	public void leavingUnratedNamesTheHelp() throws Exception {
		HelpMe h = paid();
		signIn(author);
		Robolectric.buildActivity(CommentActivity.class, rate(h)).setup().pause().stop().destroy();
		waitFor(() -> backend.table("comments").size() == 1);
		assertEquals(h.getId(), backend.table("comments").get(0).getString("commentId"));
		// commentTitle carries the help's content.
		assertEquals("搬家具", backend.table("comments").get(0).getString("commentTitle"));
	}

	/** A rating submitted without stars counts as zero, and the comments about the helper still open. */
	@Test
	public void ratingWithoutStars() throws Exception {
		HelpMe h = paid();
		signIn(author);
		CommentActivity c = start(CommentActivity.class, rate(h));
		c.findViewById(R.id.comment_submit).performClick();
		waitForToast("评价完成!");
		signIn(helper);
		ListView list = start(UserCommentActivity.class).findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		// The row still builds, with the missing stars shown as a rating of 0.
		assertEquals(0f, ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_star)).getRating(), 0f);
	}

	/** Rotating sends nothing, leaving before a submit is answered sends no second comment, stars picked from a push count. */
	@Test
	public void oneCommentEachWithItsStars() throws Exception {
		HelpMe h = paid();
		signIn(author);
		// recreate imitates a rotation; that destroy must not send a comment.
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, rate(h)).setup().recreate();
		((RatingBar) c.get().findViewById(R.id.coment_start)).setRating(4);
		// the tasks wait until the screen is gone
		CompletableFuture<Void> hold = new CompletableFuture<>();
		// SERIAL_EXECUTOR runs AsyncTasks one at a time, so this blocking job holds the submit
		// task in the queue until hold completes after destroy.
		AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
		c.get().findViewById(R.id.comment_submit).performClick();
		c.pause().stop().destroy();
		hold.complete(null);
		signIn(helper);
		String push = new JSONObject().put("HelpMe", backend.table("helpMes").get(0)).toString();
		CommentActivity p = start(CommentActivity.class, new Intent(app(), CommentActivity.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, push));
		((RatingBar) p.findViewById(R.id.coment_start)).setRating(3);
		p.findViewById(R.id.comment_submit).performClick();
		waitFor(() -> backend.table("comments").size() == 2);
		List<JSONObject> saved = backend.table("comments");
		// Index 0 must be the author's 4-star submit, not a 2-star comment sent on leaving.
		assertEquals("4", saved.get(0).getString("stars"));
		assertEquals("3", saved.get(1).getString("stars"));
	}

	/** The comments about me, newest first, with my nick. */
	@Test
	public void commentsAboutMe() throws Exception {
		HelpMe h = paid();
		// Adds two comments on the helper directly through comment_api: 3 stars, then 5.
		for (String[] c : new String[][] { { "3", "还行" }, { "5", "非常好" } }) {
			CommentInfo info = new CommentInfo();
			info.setCommentTitle(h.getContent());
			info.setCommentInfo(c[1]);
			info.setStars(c[0]);
			info.setUserId(helper.getString("id"));
			HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/comment_api.do?formAction=add", info);
		}
		signIn(helper);
		UserCommentActivity u = start(UserCommentActivity.class);
		assertEquals("nick0002", text(u, R.id.user_nick));
		ListView list = u.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first, so row 0 is the 5-star "非常好" added second.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("搬家具", text(row, R.id.comment_help_me));
		assertEquals("非常好", text(row, R.id.comment_info));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.comment_star)).getRating(), 0f);
	}
}
