/*
 * Lists saved push messages. onCreate copies each NotificationService message's title, content and
 * time into a map and binds the maps to system_news_item rows through a SimpleAdapter, in the
 * order getAll returns.
 */
package com.alsara.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.xg.NotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息：保存的推送消息，最新的在前
 */
public class SystemNewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_news);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The list is built once in onCreate, so messages that arrive while the screen is open
		// appear only after it is reopened.
		for (NotificationService.Message message : NotificationService.getInstance(getApplicationContext()).getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", message.title);
			map.put("content", message.content);
			map.put("time", message.time);
			list.add(map);
		}
		((ListView) findViewById(R.id.system_news_list)).setAdapter(new SimpleAdapter(this, list,
				R.layout.system_news_item, new String[] { "title", "content", "time" },
				new int[] { R.id.news_title, R.id.news_content, R.id.news_time }));
	}
}
