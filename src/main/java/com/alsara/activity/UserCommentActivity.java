/*
 * Shows the signed-in user's nick, a badge image chosen from their score, and a list of their
 * comments fetched from the server. onCreate sends a user without an id to the login screen;
 * otherwise it builds a CommentInfo carrying the user id and starts MyTask. MyTask posts that
 * object to the comment-list endpoint off the main thread, then turns each element of the returned
 * JSON array into a CommentInfo in the shared list. Only after that does it attach MyAdapter,
 * which reads the same list to fill one row per comment.
 */
package com.alsara.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.CommentInfo;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentActivity extends BaseActivity {
	private UserBaseInfo userBaseInfo;
	private CommentInfo comment;
	/**
	 * Raw reply from the last request; written on the background thread and read again in
	 * onPostExecute.
	 */
	private String string_obj;
	/**
	 * Filled only in onPostExecute, and MyAdapter is attached after it is filled.
	 */
	private List list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment);
		userBaseInfo=((ApplicationUtil)getApplicationContext()).getUserBaseInfo();
		// Returning right after finish stops the rest of onCreate, which would otherwise
		// dereference the missing user.
		if(userBaseInfo == null || userBaseInfo.getId()==null){
			toNextActivity(LoginActivity.class);
			finish();
			return ;
		}
		comment=new CommentInfo();
		comment.setUserId(userBaseInfo.getId());
		
		((TextView)findViewById(R.id.user_nick)).setText(userBaseInfo.getNick());
		// Score is a numeric string and each branch is an upper bound checked in order. For
		// example, 750 fails <300 and <600 and gets three_zuan, while 1500 or more gets five_zuan.
		// A blank score leaves the image untouched.
		if(userBaseInfo.getScore()!=null && userBaseInfo.getScore().trim().length()!=0) {
			if(Integer.parseInt(userBaseInfo.getScore())<300) {
				((ImageView)findViewById(R.id.user_score)).setBackgroundResource(R.drawable.one_zuan);
			}else if(Integer.parseInt(userBaseInfo.getScore())<600) {
				((ImageView)findViewById(R.id.user_score)).setBackgroundResource(R.drawable.two_zuan);
			}else if(Integer.parseInt(userBaseInfo.getScore())<1000) {
				((ImageView)findViewById(R.id.user_score)).setBackgroundResource(R.drawable.three_zuan);
			}else if(Integer.parseInt(userBaseInfo.getScore())<1500) {
				((ImageView)findViewById(R.id.user_score)).setBackgroundResource(R.drawable.four_zuan);
			} else{
				((ImageView)findViewById(R.id.user_score)).setBackgroundResource(R.drawable.five_zuan);
			}
		}
		new MyTask().execute();
	}
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/comment_api.do?formAction=getCommentList", comment);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply of the text "null" is treated like an empty one, so no list or adapter is
			// created.
			if(result != null && result.trim().length()!=0 && !"null".equals(result) ) {
			list=new ArrayList();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(string_obj);
				for (int i = 0; i <jsonArray.length(); i++) {
					 // jsonToBean is given only the class, and each parsed bean is assigned back
					 // to comment. After the loop, comment therefore holds the last listed item
					 // rather than the request.
					 comment = (CommentInfo) JsonUtil.jsonToBean(
						(JSONObject) jsonArray.get(i), comment.getClass());
					 list.add(comment);
				}
				ListView lv=(ListView) findViewById(R.id.listView);
				 MyAdapter adapter=new MyAdapter();
					 lv.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		       
			}
		}
	}
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is only refilled, so every field below must be set each time or it
			// would keep the previous comment's text.
			if(convertView ==null){
				convertView =View.inflate(getApplicationContext(), R.layout.user_comment_item, null);
				
			}
			CommentInfo commentInfo=(CommentInfo) list.get(position);
			TextView comment_help_me=(TextView) convertView.findViewById(R.id.comment_help_me);
			comment_help_me.setText(commentInfo.getCommentTitle());
			TextView comment_info=(TextView) convertView.findViewById(R.id.comment_info);
			comment_info.setText(commentInfo.getCommentInfo());
			TextView comment_createtime=(TextView) convertView.findViewById(R.id.comment_createtime);
			comment_createtime.setText(commentInfo.getCreateTime());
			RatingBar comment_star=(RatingBar) convertView.findViewById(R.id.comment_star);
			// Stars arrives as text and is parsed to a float for the rating bar; for example, "4"
			// shows four stars.
			comment_star.setRating(Float.parseFloat(commentInfo.getStars())); 
			return convertView;
		}
	}
}
