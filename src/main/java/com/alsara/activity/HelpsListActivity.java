/*
 * Lists the help questions of one column. onCreate copies the "columnId" extra into a News used as
 * the request body, and MyTask fetches the question list in the background. The task parses the
 * JSON array into News items and binds them through MyNewsAdapter. Tapping a row opens
 * HelpsDetailsActivity with that item's News.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.News;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpsListActivity extends BaseActivity{
	
	/**
	 * Filled with News items in onPostExecute and then handed to the adapter.
	 */
	private List list;
	/**
	 * Carries only the column id as the request parameter, and its class serves as the target type
	 * for jsonToBean.
	 */
	private News news;
	private Intent intent;
	private String string_obj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helps_list);
		intent=getIntent();
		news=new News();
		news.setColumnId(intent.getStringExtra("columnId"));
		new MyTask().execute();
	}
	
	
	
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The response is also stored in string_obj, and onPostExecute reads that field rather
			// than its result argument; both hold the same value.
			string_obj=HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/help_me_api.do?formAction=getQuestionList", news);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty, whitespace-only or literal "null" response returns here, so no adapter is
			// ever set.
			if (string_obj!=null&&string_obj.trim().length()!=0&&!"null".equals(string_obj)) {
			}else{
				return;
			}
			list=new ArrayList();
			JSONArray jsonArray = null;
			// A parse failure leaves jsonArray null, so the loop runs zero times and an empty
			// adapter is still set.
			try {
				jsonArray=new JSONArray(string_obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//所有疑问
			for (int i = 0; jsonArray!=null&&i < jsonArray.length(); i++) {
				News new_news;
				try {
					// An element that fails to convert is skipped and the loop goes on with the
					// next one.
					new_news=(News)JsonUtil.jsonToBean((JSONObject)jsonArray.get(i), news.getClass());
					list.add(new_news);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ListView listView=(ListView) findViewById(R.id.listview);
			MyNewsAdapter adapter=new MyNewsAdapter(list);
			listView.setAdapter(adapter);
		}
	}
	
	private class MyNewsAdapter extends BaseAdapter{
		
		private List mList;
		
		public MyNewsAdapter(List mList) {
			this.mList = mList;
		}
		public int getCount() {
			return mList.size();
		}
		public Object getItem(int position) {
			return mList.get(position);
		}
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(HelpsListActivity.this, R.layout.activity_helps_list_item, null);
			} else {
				view = convertView;
			}
			final News news=(News) mList.get(position);
			// The title is set only for a News with a non-blank id. Otherwise a recycled view
			// keeps whatever title it showed before.
			if(news!=null&&news.getId()!=null&&news.getId().trim().length()!=0){
				TextView help_news_name=(TextView) view.findViewById(R.id.help_news_name);
				help_news_name.setText(news.getNewsName());
			}
			LinearLayout news_info_show=(LinearLayout) view.findViewById(R.id.news_info_show);
			// The listener is replaced on every bind so that it captures this position's News.
			news_info_show.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(HelpsListActivity.this, HelpsDetailsActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				}
			});
			return view;
		}
	}
	
}
