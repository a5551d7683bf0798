/*
 * Lets the logged-in user view and edit real-name details: name, ID number and a document type
 * picked from a popup list of four. On start it posts a UserBaseDes holding only the user id to
 * the updateDes endpoint and fills the form from the reply. jumpActivity copies the form into that
 * same object, posts it again and opens CameraActivity. The inner task always posts userBaseDes
 * and replaces it with the parsed reply.
 */
package com.alsara.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.MyBaseAdapter;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseDes;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity {

	/**
	 * 实名认证
	 */
	private UserBaseDes userBaseDes;

	/**
	 * 用户
	 */
	private UserBaseInfo userBaseInfo;

	/**
	 * Raw reply, set on the background thread and read in onPostExecute.
	 */
	private String string_obj;

	private EditText user_real_name;

	private EditText user_idcard;

	/**
	 * Built on the first tap and reused after that.
	 */
	private PopupWindow popWindow;// 证件类型下拉窗口

	private List<String> msgList;// 创建LIST集合对象--装载列表里面内容

	private ListView listView;// 创建ListView对象--下拉列表

	private TextView tv_papers;// 证件类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname);
		// init runs before any request, so tv_papers is set by the time onPostExecute writes to
		// it.
		init();
		user_real_name = (EditText) findViewById(R.id.user_real_name);
		user_idcard = (EditText) findViewById(R.id.user_idcard);

		userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();

		if (userBaseInfo != null && userBaseInfo.getId() != null
				&& userBaseInfo.getId().trim().length() != 0) {
			userBaseDes = new UserBaseDes();
			userBaseDes.setUserid(userBaseInfo.getId());
			// This first request carries only the user id; its reply fills the form.
			new MyTask().execute();
		} else {
			toNextActivity(LoginActivity.class);
			finish();
		}
	}

	/**
	 * Copies the typed name and ID number into userBaseDes, starts an update and opens
	 * CameraActivity without waiting for the reply.
	 */
	public void jumpActivity(View v) {
		if (user_real_name.getText() != null) {
			userBaseDes.setRealname(user_real_name.getText().toString());
		}
		if (user_idcard.getText() != null) {
			userBaseDes.setIdcard(user_idcard.getText().toString());
		}

		if (user_real_name.getText() != null
				|| user_idcard.getText() != null) {
			new MyTask().execute();
		}

		toNextActivity(CameraActivity.class);
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=updateDes", userBaseDes);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty reply or the literal text "null" is ignored without a message.
			if (string_obj == null || string_obj.trim().length() == 0
					|| "null".equals(string_obj)) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					userBaseDes = (UserBaseDes) JsonUtil.jsonToBean(jsonObject,
							userBaseDes.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Success is judged by an id on whatever userBaseDes holds after parsing; if
				// parsing fails, the earlier object is checked instead.
				if (userBaseDes == null || userBaseDes.getId() == null
						|| userBaseDes.getId().trim().length() == 0) {
					Toast.makeText(RealNameActivity.this, "修改失败!",
							Toast.LENGTH_LONG).show();
				} else {
					// s7 carries a server message, shown only when not blank.
					if(userBaseDes.getS7()!=null && userBaseDes.getS7().trim().length()!=0){
						Toast.makeText(RealNameActivity.this,
								userBaseDes.getS7(), Toast.LENGTH_LONG).show();
					}
					
					user_real_name.setText(userBaseDes.getRealname());
					user_idcard.setText(userBaseDes.getIdcard());
					// open1 holds the document type, shown in the picker field.
					tv_papers.setText(userBaseDes.getOpen1());
				}
			}
		}

	}

	/**
	 * Fills the four document types, builds the list view and sets the tap handler that opens it
	 * in a popup.
	 */
	private void init() {
		msgList = new ArrayList<String>();// 创建LIST对象--装载证件类型
		tv_papers = (TextView) this.findViewById(R.id.tv_papers);
		tv_papers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow == null) {
					popWindow = new PopupWindow(RealNameActivity.this);
					popWindow.setWidth(200);// 设置宽
					popWindow.setHeight(300);// 设置高
					// listView is created later in init, but a tap can only come after init
					// returns, so the popup gets a list.
					popWindow.setContentView(listView);// 设置显示视图
					// 使对话框以外的区域也都有反应
					popWindow.setOutsideTouchable(true);
					popWindow.setFocusable(true);
				}
				popWindow.showAsDropDown(tv_papers, 0, 0);// 显示
			}
		});
		msgList.add("身份证");
		msgList.add("学生证");
		msgList.add("军官证");
		msgList.add("护照");

		listView = new ListView(this);// 实例化ListView对象
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(new MyListAdapter(RealNameActivity.this, msgList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pick is shown and stored in open1, so the next update sends it.
				tv_papers.setText(msgList.get(position));
				popWindow.dismiss();
				userBaseDes.setOpen1(msgList.get(position));
			}

		});
	}

	// 定制适配器
	class MyListAdapter extends MyBaseAdapter<String, ListView> {

		public MyListAdapter(Context ct, List<String> mList) {
			super(ct, mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when given one, taking its text view from the ViewHolder in
			// its tag, and only inflates a new row otherwise.
			ViewHolder vh = null;

			if (convertView == null) {// 没有可复用的视图时新建
				convertView = View.inflate(getApplicationContext(),
						R.layout.realname_list_item, null);// 加载列表项布局
				vh = new ViewHolder();// 创建ViewHolder并实例化
				vh.msg = (TextView) convertView.findViewById(R.id.tv_msg_item);
				convertView.setTag(vh);// 存储vh到对象。
			} else {
				vh = (ViewHolder) convertView.getTag();//获取控件
			}
			// Reads the activity's msgList directly rather than the list given to the constructor.
			vh.msg.setText(msgList.get(position));

			return convertView;
		}

	}

	static class ViewHolder {
		TextView msg;
	}

}
