/*
 * Tests the help centre: feedback sent from FaqActivity, the five topic rows of HelpsActivity,
 * each topic's question list and the answer screen. Feedback tests check the stored faqs record
 * and the toast; question tests compare the screens with the backend's questions table.
 */
package com.alsara;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.activity.FaqActivity;
import com.alsara.activity.HelpsActivity;
import com.alsara.activity.HelpsDetailsActivity;
import com.alsara.activity.HelpsListActivity;
import com.alsara.activity.MainActivity;
import com.alsara.activity.WeixinActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpCentreTest extends AppTest {

	/**
	 * This class extends AppTest, not HelpBase, so it needs its own text reader.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signed-in feedback is stored with its author, thanks the user and returns to the map. */
	@Test
	public void feedback() throws Exception {
		String me = signIn(newUser("13800000011", "0")).getId();
		FaqActivity faq = start(FaqActivity.class);
		((EditText) faq.findViewById(R.id.faq_info)).setText("地图太慢");
		faq.findViewById(R.id.faq_submit).performClick();
		waitForToast("提交成功!");
		JSONObject stored = backend.table("faqs").get(0);
		assertEquals("地图太慢", stored.getString("faqInfo"));
		assertEquals(me, stored.getString("createBy"));
		// A successful submit opens MainActivity and finishes the feedback screen.
		assertEquals(MainActivity.class.getName(), opened(faq).getComponent().getClassName());
		assertTrue(faq.isFinishing());
	}

	/** Blank feedback is not sent; without a user it is sent without an author; a reply that is not JSON fails. */
	@Test
	public void feedbackRules() {
		FaqActivity faq = start(FaqActivity.class);
		EditText info = faq.findViewById(R.id.faq_info);
		info.setText("  ");
		// Text of only spaces counts as blank, so this click sends nothing and only "好用" is
		// stored.
		faq.findViewById(R.id.faq_submit).performClick();
		info.setText("好用");
		faq.findViewById(R.id.faq_submit).performClick();
		waitForToast("提交成功!");
		assertEquals(1, backend.table("faqs").size());
		// With no user signed in, the record has no createBy at all.
		assertFalse(backend.table("faqs").get(0).has("createBy"));
		serverAnswersPage();
		// The box still holds "好用", so this is a real send whose non-JSON reply gives the failure
		// toast.
		faq.findViewById(R.id.faq_submit).performClick();
		waitForToast("提交失败!");
	}

	/** Each topic asks the server for its own questions; a question opens its answer. */
	@Test
	public void topicQuestionsAndAnswer() throws Exception {
		HelpsActivity helps = start(HelpsActivity.class);
		int[] rows = { R.id.help_zhifu, R.id.help_chongzhi, R.id.help_zhuce, R.id.help_zhuren, R.id.help_qiuzhu };
		for (int i = 0; i < rows.length; i++) {
			helps.findViewById(rows[i]).performClick();
			// Rows map to columnId 3 through 7 in order: help_zhuce at i = 2 gives "5".
			assertEquals(String.valueOf(3 + i), opened(helps).getStringExtra("columnId"));
		}
		helps.findViewById(R.id.help_zhuce).performClick();
		HelpsListActivity list = start(HelpsListActivity.class, opened(helps));
		ListView view = list.findViewById(R.id.listview);
		waitFor(() -> view.getAdapter() != null);
		List<JSONObject> expected = new ArrayList<>();
		// Filtering keeps the backend's order, so row 1 of the list is compared with the second
		// question of column 5.
		for (JSONObject q : backend.table("questions"))
			if (q.getString("columnId").equals("5"))
				expected.add(q);
		assertEquals(expected.size(), view.getAdapter().getCount());
		View row = view.getAdapter().getView(1, null, view);
		assertEquals(expected.get(1).getString("newsName"), ((TextView) row.findViewById(R.id.help_news_name)).getText().toString());
		row.findViewById(R.id.news_info_show).performClick();
		HelpsDetailsActivity details = start(HelpsDetailsActivity.class, opened(list));
		assertEquals(expected.get(1).getString("newsName"), text(details, R.id.news_name));
		// The answer is stored as HTML, so both sides are compared as rendered plain text.
		assertEquals(Html.fromHtml(expected.get(1).getString("newsInfo")).toString(), text(details, R.id.news_info));
	}

	/** The fixed answers open without the server; the FAQ row opens the chat-app page. */
	@Test
	public void fixedAnswers() {
		HelpsActivity helps = start(HelpsActivity.class);
		// This answer's text is fixed in the app, so the screen opens without a request.
		helps.findViewById(R.id.news_info_show_2).performClick();
		HelpsDetailsActivity details = start(HelpsDetailsActivity.class, opened(helps));
		assertEquals("每日签到有什么作用？", text(details, R.id.news_name));
		assertEquals("每日签到可以更快提升您的用户等级，使您获得更多用户特权。", text(details, R.id.news_info));
		helps.findViewById(R.id.helps_faq).performClick();
		assertEquals(WeixinActivity.class.getName(), opened(helps).getComponent().getClassName());
	}
}
