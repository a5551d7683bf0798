/*
 * Binds a list of HelpMe requests to rows built from activity_help_list_item, and routes taps on a
 * row to the details, applicants, replies or profile screens. The signed-in user is read once in
 * the constructor; if present, it decides row order, which rows count as the user's own, and what
 * the status button says and does. Tapping the status button on another user's open, unexpired
 * item leads through showAskDialog to MyTask. showAskDialog and MyTask pass the application
 * through the shared helpUser field, so the click handler must fill it before the dialog is shown.
 */
package com.alsara.activity.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.alsara.R;
import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.IntentionListActivity;
import com.alsara.activity.ReplyActivity;
import com.alsara.activity.UserInfoActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.RelativeDateFormat;
import com.alsara.util.image.ImgLoaderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Holds the caller's own List object: when a user is signed in, getListSort reorders that same
	 * list in place rather than copying it.
	 */
	private List list;
	FragmentActivity activity;
	/**
	 * Keeps the most recently shown apply dialog so its OK and Cancel handlers can dismiss it.
	 */
	private AlertDialog dialog;
	private HelpUser helpUser;
	/**
	 * Last raw server response written by MyTask.doInBackground; nothing else in this class reads
	 * it.
	 */
	private String string_obj;
	/**
	 * Only assigned in the constructor, so a login that happens after the adapter is built is not
	 * seen by any row or click handler.
	 */
	private UserBaseInfo userBaseInfo;
	
	public HelpListAdapter(FragmentActivity fragmentActivity, List list) {
		this.activity = fragmentActivity;
		this.inflater = (LayoutInflater) fragmentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application context is cast to ApplicationUtil, so this adapter only works inside
		// that application class.
		userBaseInfo = ((ApplicationUtil) activity.getApplicationContext())
				.getUserBaseInfo();
		if(userBaseInfo != null){
			this.list = getListSort(list);
		}else{
			this.list = list;
		}
	}

	/**
	 * Stable partition. Items created by the current user with status "9" move to the front, and
	 * everything else follows in its original order. For example, [A other, B mine/9, C mine/1]
	 * becomes [B, A, C]. The result is written back into the argument list, which is cleared and
	 * refilled, and that same list is returned.
	 */
	private List getListSort(List list){
		List mine_list = new ArrayList();
		List other_list = new ArrayList();
		HelpMe helpMe_temp;
		for(int i=0;i<list.size();i++){
			helpMe_temp = (HelpMe)list.get(i);
			if(helpMe_temp.getCreateBy().equals(userBaseInfo.getId()) && "9".equals(helpMe_temp.getStatus())){
				mine_list.add(helpMe_temp);
			}else{
				other_list.add(helpMe_temp);
			}
		}
		mine_list.addAll(other_list);
		list.clear();
		list.addAll(mine_list);
		return list;
	}
	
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
		// Positions double as ids, so an id is only meaningful for the current ordering of the
		// list.
		return position;
	}

	// 负责为每个Item提供一个视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row gets the counts' colours and icons, the marks and the status listener of its
		// new item below.
		if (convertView == null) {
			v = inflater.inflate(R.layout.activity_help_list_item, null);
		}

		final HelpMe helpMe = (HelpMe) list.get(position);
		TextView content = (TextView) v.findViewById(R.id.help_me_content);
		content.setText(helpMe.getContent());
		
		// Distance is shown only when a location fix is held; it is also saved into the item's
		// remark1, so the Intents below carry that text along with the item.
		UserLocation userLocation = ((ApplicationUtil) activity
				.getApplicationContext()).getUserLocation();
		if (userLocation != null) {
			
			LatLng start = new LatLng(userLocation.getLat(),
					userLocation.getLon());
			LatLng end = new LatLng(Double.parseDouble(helpMe.getLat()), Double
					.parseDouble(helpMe.getLon()));
			TextView help_me_juli = (TextView) v.findViewById(R.id.help_me_juli);
			help_me_juli.setText("距我"
					+ ConfigUtil.getDistance(start, end) + "米");
			helpMe.setRemark1("距我"
					+ ConfigUtil.getDistance(start, end) + "米");
		}
		
		TextView help_me_address = (TextView) v.findViewById(R.id.help_me_address);
		help_me_address.setText(helpMe.getAddress());
		
		// A non-blank remark3 is appended to the address after a space; a blank one leaves the
		// plain address.
		if(helpMe.getRemark3() != null && helpMe.getRemark3().trim().length() != 0){
			help_me_address.setText(helpMe.getAddress() + " " + helpMe.getRemark3());
		}
		
		TextView help_me_cash = (TextView) v.findViewById(R.id.help_me_cash);
		help_me_cash.setText(helpMe.getCash());
		
		TextView help_user_id_count = (TextView) v.findViewById(R.id.help_user_id_count);
		// Applicant count. Red text when userRedFlag is anything but "0". The people icon is shown
		// unless the count is exactly "0".
		help_user_id_count.setText(helpMe.getUserId());
		if(!"0".equals(helpMe.getUserRedFlag())){
			help_user_id_count.setTextColor(activity.getResources().getColor(R.color.red));
		}else{
			help_user_id_count.setTextColor(Color.parseColor("#555555"));
		}
		if(!"0".equals(helpMe.getUserId())){
			Drawable drawable= activity.getResources().getDrawable(R.drawable.people);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first or the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			help_user_id_count.setCompoundDrawables(drawable, null, null, null);
		}else{
			help_user_id_count.setCompoundDrawables(null, null, null, null);
		}
		help_user_id_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IntentionListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("HelpMe", helpMe);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		TextView help_reply_id_count = (TextView) v.findViewById(R.id.help_reply_id_count);
		// remark2 serves as the reply count, styled by the same rules as the applicant count but
		// with replyRedFlag and the talk icon.
		help_reply_id_count.setText(helpMe.getRemark2());
		if(!"0".equals(helpMe.getReplyRedFlag())){
			help_reply_id_count.setTextColor(activity.getResources().getColor(R.color.red));
		}else{
			help_reply_id_count.setTextColor(Color.parseColor("#555555"));
		}
		if(!"0".equals(helpMe.getRemark2())){
			Drawable drawable= activity.getResources().getDrawable(R.drawable.talk);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			help_reply_id_count.setCompoundDrawables(drawable, null, null, null);
		}else{
			help_reply_id_count.setCompoundDrawables(null, null, null, null);
		}
		help_reply_id_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("HelpMe", helpMe);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		
		TextView help_me_start_time = (TextView) v.findViewById(R.id.help_me_start_time);
		// Drops the first five and last three characters. For a value in the yyyy-MM-dd HH:mm:ss
		// pattern parsed below, that removes the year with its dash and the seconds with their
		// colon, leaving MM-dd HH:mm.
		help_me_start_time.setText(helpMe.getStartTime().substring(5, helpMe.getStartTime().length()-3));
		
		TextView help_me_end_time = (TextView) v.findViewById(R.id.help_me_end_time);
		help_me_end_time.setText(helpMe.getEndTime().substring(5, helpMe.getEndTime().length()-3));
		
		Button help_me_status = (Button) v.findViewById(R.id.help_me_status);
		
		TextView help_me_create_time = (TextView) v.findViewById(R.id.help_me_create_time);
		try {
			// Parses with the full yyyy-MM-dd HH:mm:ss pattern and shows a relative time. On a
			// ParseException the view keeps whatever text it already had.
			help_me_create_time.setText(RelativeDateFormat.format(new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(helpMe.getCreateTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		TextView help_user_nick = (TextView) v.findViewById(R.id.help_user_nick);
		help_user_nick.setText(helpMe.getUserNick());
		
		ImageView help_user_photo = (ImageView) v.findViewById(R.id.help_user_photo);
		if (helpMe.getPhotoUrl() != null
				&& helpMe.getPhotoUrl().trim().length() != 0) {
			ImgLoaderUtil imgLoaderUtil = new ImgLoaderUtil();
			imgLoaderUtil.getImageBitmap(helpMe.getPhotoUrl(), ApplicationUtil.mMainContext, help_user_photo);
		}
		
		ImageView user_renzheng = (ImageView) v.findViewById(R.id.user_renzheng);
		if("1".equals(helpMe.getMobileFlag())){
			user_renzheng.setVisibility(View.VISIBLE);
		}else{
			user_renzheng.setVisibility(View.GONE);
		}
		
		if (helpMe.getUserScore() != null
				&& helpMe.getUserScore().trim().length() != 0) {
			// Score tiers by upper bound: below 300 is one, below 600 two, below 1000 three, below
			// 1500 four, anything higher five. A score of 750 fails the first two tests and gets
			// three_zuan.
			if(Integer.parseInt(helpMe.getUserScore()) < 300){
				((ImageView) v
						.findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.one_zuan);
			}else if(Integer.parseInt(helpMe.getUserScore()) < 600){
				((ImageView) v
						.findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.two_zuan);
			}else if(Integer.parseInt(helpMe.getUserScore()) < 1000){
				((ImageView) v
						.findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.three_zuan);
			}else if(Integer.parseInt(helpMe.getUserScore()) < 1500){
				((ImageView) v
						.findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.four_zuan);
			}else{
				((ImageView) v
						.findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.five_zuan);
			}
		}
		
		// Type "1" gets the red shape and type "2" or anything else green. The status checks
		// further down may still override this with gray.
		if("1".equals(helpMe.getHelpMeType())){
			help_me_status.setBackgroundResource(R.drawable.shape_red);
		}else{
			help_me_status.setBackgroundResource(R.drawable.shape_green);
		}
		
		((ImageView) v.findViewById(R.id.ivme)).setVisibility(View.GONE);
		// The status text is chosen in two passes. This pass labels the button by ownership and
		// type. The status check below then overwrites it for status "9", for status "0" and for
		// expired items.
		if(userBaseInfo != null){
			if(helpMe.getCreateBy().equals(userBaseInfo.getId())){
				if("1".equals(helpMe.getStatus())){
					// Reads the applicant count back from the view just filled with getUserId: "0"
					// means nobody has applied yet (待申请), any other value means applicants wait
					// for acceptance (待接受).
					if(help_user_id_count.getText() != null && "0".equals(help_user_id_count.getText().toString())){
						help_me_status.setText("待申请");
					}else{
						help_me_status.setText("待接受");
					}
				}
				((ImageView) v
				.findViewById(R.id.ivme))
				.setVisibility(View.VISIBLE);
			}else{
				if("1".equals(helpMe.getHelpMeType())){
					help_me_status.setText("我能帮"); 
				}else{
					help_me_status.setText("我需要");
				}
			}
		}else{
			if("1".equals(helpMe.getHelpMeType())){
				help_me_status.setText("我能帮"); 
			}else{
				help_me_status.setText("我需要");
			}
		}
		
		// Cleared first because only the in-progress branch and the unexpired branch attach a new
		// listener; other rows must end up with none.
		help_me_status.setOnClickListener(null);
		if ("9".equals(helpMe.getStatus())) {
			help_me_status.setText("进行中");
			help_me_status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							HelpDetailsActivity.class);
					intent.putExtra("HelpMe", helpMe);
					activity.startActivity(intent);
				}
			});
		}else if("0".equals(helpMe.getStatus())){
			help_me_status.setText("来晚了");
			help_me_status.setBackgroundResource(R.drawable.shape_gray);
		}else{
			// A compare_date result of -1 is treated as the end time having passed, and the button
			// is greyed out with no listener.
			int end_compare = ConfigUtil.compare_date(helpMe.getEndTime(),
					null);
			if (end_compare == -1){
				help_me_status.setText("来晚了");
				help_me_status.setBackgroundResource(R.drawable.shape_gray);
			}else{
				help_me_status.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// helpUser is a shared field, not local to this row: each click overwrites
						// it and the dialog reads what the last click stored; MyTask keeps its own.
						helpUser = new HelpUser();
						helpUser.setHelpId(helpMe.getId());
						// Signed-out users are sent to the login action, with href_flag naming
						// this list so the login screen knows where it came from.
						if (userBaseInfo == null) {
							Toast.makeText(activity, "对不起，请您先登录，再操作！", Toast.LENGTH_LONG)
									.show();
							Intent intent = new Intent();
							intent.setAction("com.alsara.activity.loginactivity");
							// 存入跳转类的标记，供登录类使用
							intent.putExtra("href_flag",
									"com.alsara.activity.helplistactivity");
							activity.startActivity(intent);
						} else {
							// Expiry is checked again at click time because the row may have been
							// bound before the end time passed.
							int end_compare = ConfigUtil.compare_date(helpMe.getEndTime(),
									null);
							if (end_compare == -1) {
								Toast.makeText(activity, "对不起，当前任务已过期失效！", Toast.LENGTH_LONG)
										.show();
							} else {
								// For type "2" items owned by someone else, the user's balance
								// must cover the cash amount; a missing or blank balance counts as
								// 0. With money "20" and cash "50", 20 < 50, so the toast shows
								// and nothing further happens.
								if("2".equals(helpMe.getHelpMeType()) && !helpMe.getCreateBy().equals(userBaseInfo.getId())){
									double money = 0;
									if(userBaseInfo.getMoney() != null && userBaseInfo.getMoney().trim().length() != 0){
										money = Double.parseDouble(userBaseInfo.getMoney());
									}
									
									if(money < Double.parseDouble(helpMe.getCash())){
										Toast.makeText(activity, "对不起，账户余额不足！", Toast.LENGTH_LONG)
										.show();
										return;
									}
								}
								// Owners go to the details screen instead of applying to their own
								// item.
								if(helpMe.getCreateBy().equals(userBaseInfo.getId())){
									Intent intent = new Intent(activity,
											HelpDetailsActivity.class);
									intent.putExtra("HelpMe", helpMe);
									activity.startActivity(intent);
								}else{
									// The applicant and timestamp are filled here, and the phone
									// is added in showAskDialog, before MyTask snapshots helpUser.
									helpUser.setCreateBy(userBaseInfo.getId());
									helpUser.setCreateTime(ConfigUtil.getCreateDate());
									
									showAskDialog();
								}
							}
						}
					}
				});
			}
		}
		
		LinearLayout lin =  (LinearLayout)v.findViewById(R.id.item_color_white);
		LinearLayout help_details_info =  (LinearLayout)v.findViewById(R.id.help_details_info);
		// Even and odd positions get alternating light backgrounds. The row background is reset on
		// every bind, so recycled rows take their new position's shade.
		if(position%2 == 0){
			lin.setBackgroundColor(Color.parseColor("#fafafa"));
		}else{
			lin.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
		help_details_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						HelpDetailsActivity.class);
				intent.putExtra("HelpMe", helpMe);
				activity.startActivity(intent);
			}
		});
		
		LinearLayout user_info_layout =  (LinearLayout)v.findViewById(R.id.user_info_layout);
		user_info_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("show", "true");
				// The profile opened is the item creator's, not the current user's.
				intent.putExtra("userId", helpMe.getCreateBy());
				activity.startActivity(intent);
			}
		});
		
		return v;
	}
	
	private void showAskDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);

		View view = inflater.inflate(R.layout.help_apply_dialog, null);
		final EditText et_set_phone = (EditText) view
				.findViewById(R.id.et_set_phone);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		// Prefills the phone field with the account's mobile number when one is on record.
		if(userBaseInfo.getMobile() != null && userBaseInfo.getMobile().trim().length() != 0){
			et_set_phone.setText(userBaseInfo.getMobile());
		}
		
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a blank phone field the OK button does nothing and the dialog stays open. A
				// number that fails isMobileNO shows a toast and also keeps the dialog open.
				if (et_set_phone.getText() != null
						&& et_set_phone.getText().toString().trim()
								.length() != 0) {
						if (!ConfigUtil.isMobileNO(et_set_phone.getText()
								.toString())) {
							Toast.makeText(activity, "手机号格式不对",
									Toast.LENGTH_LONG).show();
						} else {
								helpUser.setPhone(et_set_phone
										.getText().toString());
							
							// A new task is needed for each submission, since an AsyncTask
							// instance can only be executed once.
							new MyTask().execute();
							
							dialog.dismiss();
						}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog = adb.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	
	/**
	 * Sends the application on a background thread and reports the outcome with a toast on the UI
	 * thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * The field initializer captures the adapter's current helpUser when the task is
		 * constructed, so a later click that replaces the shared field does not change this
		 * request.
		 */
		private HelpUser helpUser = HelpListAdapter.this.helpUser;

		@Override
		protected String doInBackground(String... params) {
			// Posts the application to the helpUser form action at ConfigUtil.WEB_URL and returns
			// the response body.
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=helpUser", helpUser);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty responses and the literal string "null" are ignored silently, with no toast at
			// all.
			if (result != null && result.trim().length() != 0
					&& !"null".equals(result)) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					// Replaces the request object with the server's reply. If the JSON fails to
					// parse, the request object is kept and checked below instead.
					helpUser = (HelpUser) JsonUtil.jsonToBean(jsonObject,
							helpUser.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success means the returned object has a non-blank id. Otherwise the failure
				// toast appends the returned object's remark1.
				if (helpUser != null
						&& helpUser.getId() != null
						&& helpUser.getId().trim().length() != 0) {
					Toast.makeText(activity, "申请成功！", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(activity, "申请失败！" + helpUser.getRemark1(), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
}
