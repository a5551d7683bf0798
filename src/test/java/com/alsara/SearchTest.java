/*
 * Drives the search screen opened from the help list's search icon. A helper runs a query and
 * returns the title of the first result row. Matches are found by content (快递) and by address
 * (北京). A query with no match gives a single notice row that opens nothing, and an empty query
 * gives a toast.
 */
package com.alsara;

import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.HelpListActivity;
import com.alsara.activity.SearchActivity;
import com.alsara.model.HelpMe;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchTest extends AppTest {

	/**
	 * Keeps the current adapter and waits until a different one is set and has at least one row,
	 * so the title read comes from the new results and not from the previous query.
	 */
	private String search(SearchActivity s, String keys) {
		ListView l = (ListView) s.findViewById(R.id.mListView);
		Adapter old = l.getAdapter();
		((EditText) s.findViewById(R.id.etSearch)).setText(keys);
		s.findViewById(R.id.ibt_search).performClick();
		waitFor(() -> l.getAdapter() != old && l.getChildCount() > 0);
		return ((TextView) l.getChildAt(0).findViewById(R.id.search_title)).getText().toString();
	}

	/** From the menu, a search by content or address lists matches that open their details; none shows a notice. */
	@Test
	public void searches() throws Exception {
		JSONObject author = newUser("13800000001", "100");
		// Two posts by one author; only the first one's content contains 快递.
		HelpListTest.post(author, "1", "帮忙取快递", "2026-01-01 10:00:00", "2026-01-02 10:00:00");
		HelpListTest.post(author, "2", "教英语", "2026-01-02 10:00:00", "2026-01-02 10:00:00");
		HelpListActivity list = start(HelpListActivity.class);
		list.findViewById(R.id.iv_title_jump_search).performClick();
		SearchActivity s = start(SearchActivity.class, opened(list));
		assertEquals("帮忙取快递", search(s, "快递"));
		assertEquals(View.GONE, s.findViewById(R.id.iv_zhuren).getVisibility());
		s.findViewById(R.id.search_help_me).performClick();
		// Opening a result passes the whole HelpMe as a parcelable extra.
		assertEquals("帮忙取快递", ((HelpMe) opened(s).getParcelableExtra("HelpMe")).getContent());
		// Neither post's content contains 北京, so this match comes from the address; both posts
		// match, and the one titled 教英语 is listed first.
		assertEquals("教英语", search(s, "北京"));
		assertEquals(2, ((ListView) s.findViewById(R.id.mListView)).getCount());
		// With no match, the list shows a single row whose title is the notice text.
		assertEquals("您搜索信息暂无！", search(s, "修电脑"));
		s.findViewById(R.id.search_help_me).performClick();
		// That notice row opens no details screen.
		assertNull(opened(s));
		// Clearing the text first makes the next search run on an empty query.
		s.findViewById(R.id.ibt_DeleteText).performClick();
		s.findViewById(R.id.ibt_search).performClick();
		assertEquals("请输入您要搜索的内容!", ShadowToast.getTextOfLatestToast());
	}
}
