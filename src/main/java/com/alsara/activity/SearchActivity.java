/*
 * Searches help requests by one keyword and lists them. The search button sends the trimmed text
 * as both content and address of a HelpMe to getHelpMe through MyTask, which shows a loading
 * dialog meanwhile. The JSON array reply becomes HelpMe items held in the activity's mList and
 * shown by MyAdapter; an empty result becomes a single placeholder row. Each row shows type icons,
 * time, content and address. A tap on a row with an id opens HelpDetailsActivity.
 */
package com.alsara.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.LoadingDialog;
import com.alsara.activity.util.MyBaseAdapter;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etSearch;
	private ImageButton ibt_DeleteText, ibt_search;
	private ListView mListView;
	private MyAdapter adapter;
	private List<HelpMe> mList;
	/**
	 * Trimmed search text; MyTask reads it from this field, not from the execute argument.
	 */
	private String keys;
	private HelpMe helpMe;
	private String string_obj;
	private DialogFragment dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		ibt_DeleteText = (ImageButton) findViewById(R.id.ibt_DeleteText);
		ibt_search = (ImageButton) findViewById(R.id.ibt_search);
		etSearch = (EditText) findViewById(R.id.etSearch);
		mListView = (ListView) findViewById(R.id.mListView);

		ibt_search.setOnClickListener(this);
		ibt_DeleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ibt_DeleteText:// 清空文本操作
			etSearch.setText("");
			break;
		case R.id.ibt_search:// 搜索操作
			if (etSearch.getText() != null
					&& etSearch.getText().toString().trim().length() != 0) {
				keys = etSearch.getText().toString().trim();
				new MyTask().execute(keys);
			} else {
				Toast.makeText(this, "请输入您要搜索的内容!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	// adapter
	private class MyAdapter extends MyBaseAdapter<HelpMe, ListView> {
		public MyAdapter(Context ct, List<HelpMe> mList) {
			super(ct, mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this,
						R.layout.activity_search_item, null);
			}
			// Reads the activity's mList, which onPostExecute assigns to the same list it hands to
			// this adapter.
			if (SearchActivity.this.mList != null) {
				LinearLayout search_help_me = (LinearLayout) convertView
						.findViewById(R.id.search_help_me);
				ImageView iv_qiuzhu = (ImageView) convertView
						.findViewById(R.id.iv_qiuzhu);
				ImageView iv_zhuren = (ImageView) convertView
						.findViewById(R.id.iv_zhuren);
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				final HelpMe help_me_item = SearchActivity.this.mList.get(position);
				// 复用的视图需先恢复图标可见
				iv_qiuzhu.setVisibility(View.VISIBLE);
				iv_zhuren.setVisibility(View.VISIBLE);
				// Type "1" keeps only iv_qiuzhu, "2" keeps only iv_zhuren, and anything else,
				// including the placeholder's null type, hides both.
				if ("1".equals(help_me_item.getHelpMeType()))
					iv_zhuren.setVisibility(View.GONE);
				else if ("2".equals(help_me_item.getHelpMeType()))
					iv_qiuzhu.setVisibility(View.GONE);
				else {
					iv_qiuzhu.setVisibility(View.GONE);
					iv_zhuren.setVisibility(View.GONE);
				}
				tv_time.setText(help_me_item.getCreateTime());
				search_help_me.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Rows without an id, such as the empty-result placeholder, ignore taps.
						if (help_me_item != null && help_me_item.getId() != null
								&& help_me_item.getId().trim().length() != 0) {
							Intent intent = new Intent(SearchActivity.this,
									HelpDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelable("HelpMe", help_me_item);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				TextView tv_title = (TextView) convertView
						.findViewById(R.id.search_title);
				TextView tv_Address = (TextView) convertView
						.findViewById(R.id.search_address);
				tv_title.setText(help_me_item.getContent());
				tv_Address.setText(help_me_item.getAddress());

			}
			return convertView;
		}

	}

	// 查询求助或者助人异步任务
	private class MyTask extends AsyncTask<String, Integer, String> {
		private Context context;

		@Override
		protected String doInBackground(String... params) {
			helpMe = new HelpMe();
			// The same keyword is sent in both content and address.
			helpMe.setContent(keys);
			helpMe.setAddress(keys);
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/help_me_api.do?formAction=getHelpMe", helpMe);
			return string_obj;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog goes up on the UI thread before the request; onPostExecute dismisses it
			// first, on every path.
			dialog = LoadingDialog.newInstance("正在加载...");
			dialog.show(getFragmentManager(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A new list is built each time, so results replace the previous search rather than
			// append to it.
			mList = new ArrayList<HelpMe>();
			JSONArray jsonArray = null;
			try {
				if (string_obj != null && string_obj.trim().length() != 0
						&& !"null".equals(string_obj)) {
					jsonArray = new JSONArray(string_obj);
				}
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					// helpMe.getClass() only names the target type; helpMe is then reassigned to
					// each parsed item.
					helpMe = (HelpMe) JsonUtil.jsonToBean(
							(JSONObject) jsonArray.get(i), helpMe.getClass());
					mList.add(helpMe);
				}
				// Example: a reply of "[]" or a blank reply leaves mList empty, so one HelpMe
				// holding only the no-results text is shown.
				if (mList == null || mList.size() == 0) {
					mList = new ArrayList<HelpMe>();
					HelpMe empty_help_me = new HelpMe();
					empty_help_me.setContent("您搜索信息暂无！");
					mList.add(empty_help_me);
				}
				adapter = new MyAdapter(SearchActivity.this, mList);
				mListView.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the rows parsed so far are still shown, along with the
				// no-results toast.
				mListView.setAdapter(new MyAdapter(SearchActivity.this, mList));
				Toast.makeText(SearchActivity.this, "您搜索信息暂无！", Toast.LENGTH_LONG).show();
			}
		}
	}

}
