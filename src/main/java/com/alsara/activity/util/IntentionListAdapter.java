/*
 * Shows one row per HelpUser who answered a single HelpMe, and changes what each row shows to suit
 * the signed-in viewer. A viewer whose id equals the HelpMe's title sees the Js nickname and
 * photo, and the row's user id as the phone number. A viewer who created the HelpMe sees the row's
 * phone and gets an accept button. Pressing accept runs MyTask, which marks the row with "J" and
 * posts it to the server. If the server returns a bean with a usable id, HelpListActivity opens.
 * getView reads the user info and location from ApplicationUtil on each call, and MyTask relies on
 * the userBaseInfo that getView last stored.
 */
package com.alsara.activity.util;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.alsara.R;
import com.alsara.activity.HelpListActivity;
import com.alsara.activity.IntentionListActivity;
import com.alsara.activity.UserInfoActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.RelativeDateFormat;
import com.alsara.util.UIUtils;
import com.alsara.util.image.ImgLoaderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentionListAdapter extends BaseAdapter {
	
	/**
	 * getView casts each element to HelpUser, so every item must be one; the caller's list is used
	 * as is, not copied.
	 */
	private List list;
	private LayoutInflater inflater;
	private IntentionListActivity activity;
	private HelpMe helpMe;
	private UserBaseInfo userBaseInfo;
	/**
	 * Holds the last server response from any MyTask run by this adapter.
	 */
	private String string_obj;
	/**
	 * Shared by all rows, but it is always assigned in the same branch that reads it.
	 */
	private String phone_temp;
	
	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}
	
	public IntentionListAdapter(IntentionListActivity activity, List list, HelpMe helpMe) {
		this.list = list;
		this.activity = activity;
		this.helpMe = helpMe;
		this.inflater = LayoutInflater.from(activity);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { //加载图层
			// Inflated without a parent, so layout params that depend on a parent are not applied
			// to the root.
			convertView = this.inflater.inflate(R.layout.activity_intention_list_item, null);
		}
		
		final HelpUser helpUser = (HelpUser)list.get(position);
		
		ImageView help_user_photo = (ImageView)convertView.findViewById(R.id.help_user_photo);
		String imgurl = "";
		if (helpUser.getPhotoUrl() != null && helpUser.getPhotoUrl().trim().length() != 0) {
			imgurl = helpUser.getPhotoUrl();
		}
		// Re-read on each call and kept in a field, because MyTask later reads the viewer's id
		// from it.
		this.userBaseInfo = ((ApplicationUtil)this.activity.getApplicationContext()).getUserBaseInfo();
		// The Js photo replaces the normal one only when it is not blank, so a blank Js URL keeps
		// the normal photo.
		if (this.userBaseInfo != null && this.userBaseInfo.getId().equals(this.helpMe.getTitle())) {
			if (helpUser.getJsPhotoUrl() != null && helpUser.getJsPhotoUrl().trim().length() != 0) {
				imgurl = helpUser.getJsPhotoUrl();
			}
		}
		TextView help_user_name = (TextView)convertView.findViewById(R.id.help_user_name);
		
		help_user_name.setText(helpUser.getUserNick());
		// Unlike the photo, the Js nickname replaces the normal one even when it is null or blank.
		if (this.userBaseInfo != null && this.userBaseInfo.getId().equals(this.helpMe.getTitle())) {
			help_user_name.setText(helpUser.getJsUserNick());
		} 
		if (imgurl != null && imgurl.trim().length() != 0) {
			new ImgLoaderUtil().getImageBitmap(imgurl, ApplicationUtil.mMainContext, help_user_photo);
		}
		
		final TextView help_user_phone = (TextView)convertView.findViewById(R.id.help_user_phone);
		final TextView help_user_phone_title = (TextView)convertView.findViewById(R.id.help_user_phone_title);
		// The score must be an integer string, or parseInt throws. For example, 450 fails the <
		// 300 test and passes < 600, so it gets two_zuan, and 1500 falls through to five_zuan.
		if (helpUser.getUserScore() != null && helpUser.getUserScore().trim().length() != 0) {
			if (Integer.parseInt(helpUser.getUserScore()) < 300) {
				ImageView user_score = (ImageView)convertView.findViewById(R.id.user_score);
				user_score.setBackgroundResource(R.drawable.one_zuan);
			} else if (Integer.parseInt(helpUser.getUserScore()) < 600) {
				ImageView user_score = (ImageView)convertView.findViewById(R.id.user_score);
				user_score.setBackgroundResource(R.drawable.two_zuan);
			} else if (Integer.parseInt(helpUser.getUserScore()) < 1000) {
				ImageView user_score = (ImageView)convertView.findViewById(R.id.user_score);
				user_score.setBackgroundResource(R.drawable.three_zuan);
			} else if (Integer.parseInt(helpUser.getUserScore()) < 1500) {
				ImageView user_score = (ImageView)convertView.findViewById(R.id.user_score);
				user_score.setBackgroundResource(R.drawable.four_zuan);
			} else {
				ImageView user_score = (ImageView)convertView.findViewById(R.id.user_score);
				user_score.setBackgroundResource(R.drawable.five_zuan);
			}
		}
		
		TextView help_user_juli = (TextView)convertView.findViewById(R.id.help_user_juli);
		UserLocation userLocation = ((ApplicationUtil)this.activity.getApplicationContext()).getUserLocation();
		if (userLocation != null) {
			LatLng startLatLng = new LatLng(userLocation.getLat(), userLocation.getLon());
			// The end point is the HelpMe's own position, so every row shows the same distance in
			// metres. Its lat and lon must parse as doubles.
			LatLng endLatLng = new LatLng(Double.parseDouble(helpMe.getLat()), Double.parseDouble(helpMe.getLon()));
			help_user_juli.setText(ConfigUtil.getDistance(startLatLng, endLatLng) + "米");
		}
		LinearLayout user_info_layout = (LinearLayout)convertView.findViewById(R.id.user_info_layout);
		// Opens the profile of the row's creator, passing show=true.
		user_info_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent it = new Intent(IntentionListAdapter.this.activity, UserInfoActivity.class);
				it.putExtra("show", "true");
				it.putExtra("userId", helpUser.getCreateBy());
				IntentionListAdapter.this.activity.startActivity(it);
			}
		});
		
		//转换接受时间
		try {
			// A ParseException is only logged, so the time text keeps whatever the layout or a
			// recycled row had.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (helpUser.getCreateTime() != null && helpUser.getCreateTime().trim().length() != 0) {
				Date createDate = format.parse(helpUser.getCreateTime());
				TextView help_user_createtime = (TextView)convertView.findViewById(R.id.help_user_createtime);
				help_user_createtime.setText(RelativeDateFormat.format(createDate));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Button btn_accept = (Button)convertView.findViewById(R.id.me_accept);
		// Made visible again first, because a recycled row may have been hidden before.
		btn_accept.setVisibility(View.VISIBLE);
		// At status "9" the button only shows a label, and it stays visible only on the row whose
		// user id is "9". Only the HelpMe's creator gets a click action.
		if ("9".equals(this.helpMe.getStatus())) {
			btn_accept.setText("进行中");
			if (!"9".equals(helpUser.getUserId())) {
				btn_accept.setVisibility(View.INVISIBLE);
			}
		} else if (this.userBaseInfo != null && this.helpMe.getCreateBy().equals(this.userBaseInfo.getId())) {
			btn_accept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					new MyTask(helpUser).execute();
				}
			});
		} else {
			btn_accept.setVisibility(View.INVISIBLE);
		}
		
		// The creator test comes first, so a viewer who is both creator and title sees the row's
		// phone, not its user id.
		if (this.userBaseInfo != null && (this.userBaseInfo.getId().equals(this.helpMe.getTitle()) || this.userBaseInfo.getId().equals(this.helpMe.getCreateBy()))) {
			if (this.userBaseInfo.getId().equals(this.helpMe.getCreateBy())) {
				phone_temp = helpUser.getPhone();
			} else if (this.userBaseInfo.getId().equals(this.helpMe.getTitle())) {
				phone_temp = helpUser.getUserId();
			}
			// Keep this row's number; the field is overwritten by later rows
			final String rowPhone = phone_temp;
			help_user_phone.setText(phone_temp);
			help_user_phone.setVisibility(View.VISIBLE);
			help_user_phone_title.setVisibility(View.VISIBLE);
			help_user_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_CALL dials at once instead of opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + rowPhone));
					IntentionListAdapter.this.activity.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Sends one accept for a single row and then reacts to the server's reply on the UI thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		
		private HelpUser helpUser;
		
		public MyTask(HelpUser helpUser){
			this.helpUser = helpUser;
		}
		
		/**
		 * Runs off the UI thread and changes the row's bean in place. Its remark1, upBy and upTime
		 * are set before it is sent.
		 */
		@Override
		protected String doInBackground(String... params) {
			//更新求助人接受状态
			helpUser.setRemark1("J");
			helpUser.setUpBy(userBaseInfo.getId());
			helpUser.setUpTime(ConfigUtil.getCreateDate());
			// The result also goes into a field shared by all tasks of this adapter; onPostExecute
			// reads its own result instead.
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=updateHelpUser", helpUser);
			
			return string_obj;
		}
		
		@Override
        protected void onPostExecute(String result) {
			// An empty, blank or literal "null" reply ends here with no message to the user.
			if (result == null || result.trim().length() == 0 || "null".equals(result)) {
				return;
			}
			
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(result);
				// The reply is turned into a new bean of the same class, which replaces the sent
				// one.
				helpUser = (HelpUser)JsonUtil.jsonToBean(jsonData, helpUser.getClass());
			} catch (JSONException e) {
				e.printStackTrace();
				helpUser = null;
			}
			
			// A JSON parse error drops the sent bean, so it counts as failure here.
			if (helpUser == null || helpUser.getId() == null || helpUser.getId().trim().length() == 0) {
				Toast.makeText(activity, "接受失败！", Toast.LENGTH_LONG).show();
			} else {
				// An id of "-2" counts as failure. Any other non-blank id opens HelpListActivity,
				// adding add_flag_help_me=1 when the HelpMe type is "2".
				if ("-2".equals(helpUser.getId())) {
					Toast.makeText(activity, "接受失败！", Toast.LENGTH_LONG).show();
				} else {
					// The intent is built from the UIUtils context, but it is started from the
					// list activity.
					Intent intent = new Intent(UIUtils.getContext(), HelpListActivity.class);
					if ("2".equals(helpMe.getHelpMeType())) {
						intent.putExtra("add_flag_help_me", "1");
					}
					activity.startActivity(intent);
				}
			}
		}
		
	}
}
