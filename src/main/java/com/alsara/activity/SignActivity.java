/*
 * Runs a weekly check-in screen for the logged-in user. onCreate sends a logged-out user to
 * LoginActivity. Otherwise it builds a UserBaseLog carrying the user id and gets week_day from
 * ConfigUtil, where 1 maps to the Monday image and 7 to Sunday. It then paints the week and starts
 * the ranking and history requests. The history task repaints days up to today that have a
 * matching record. Tapping today's image marks it and posts a check-in through MyTask, which
 * toasts a value from the reply. All three tasks read the shared userBaseLog or userBaseInfo
 * fields, and the ranking and check-in tasks replace those fields with the parsed responses.
 */
package com.alsara.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserBaseLog;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {
	/**
	 * 控件
	 */
	private ImageView sign_monday;// 周一
	private ImageView sign_tuesday;// 周二
	private ImageView sign_wednesday;// 周三
	private ImageView sign_thursday;// 周四
	private ImageView sign_friday;// 周五
	private ImageView sign_saturday;// 周六
	private ImageView sign_sunday;// 周日
	
	/**
	 * 用户基本信息
	 */
	private UserBaseInfo userBaseInfo;
	/**
	 * 今天是本周的第几天
	 */
	private int week_day;
	/**
	 * 用户签到信息
	 */
	private UserBaseLog userBaseLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		
		// In the logged-out branch the else block is skipped, so no views are wired and no request
		// starts before finish.
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			finish();
		} else {
			userBaseLog = new UserBaseLog();
			// At this point userBaseLog holds only the user id and serves as the request body for
			// the history and ranking calls.
			userBaseLog.setUserId(userBaseInfo.getId());
			
			// initToday and onClick both compare against 1 to 7. Any other value matches no case,
			// so the layout images stay as they are and no tap signs in.
			week_day = ConfigUtil.getWeekDay(ConfigUtil.getCreateDate());
			initToday();
			// Both tasks are started here, and each updates the views independently when its reply
			// arrives.
			new MyTaskSignRanking().execute();
			new MyTaskSignHistory().execute();
		}
	}
	
	/**
	 * 按本周星期几来初始化控件
	 */
	private void initToday() {
		sign_monday = (ImageView) findViewById(R.id.sign_monday);
		sign_monday.setOnClickListener(this);
		
		sign_tuesday = (ImageView) findViewById(R.id.sign_tuesday);
		sign_tuesday.setOnClickListener(this);
		
		sign_wednesday = (ImageView) findViewById(R.id.sign_wednesday);
		sign_wednesday.setOnClickListener(this);
		
		sign_thursday = (ImageView) findViewById(R.id.sign_thursday);
		sign_thursday.setOnClickListener(this);
		
		sign_friday = (ImageView) findViewById(R.id.sign_friday);
		sign_friday.setOnClickListener(this);
		
		sign_saturday = (ImageView) findViewById(R.id.sign_saturday);
		sign_saturday.setOnClickListener(this);
		
		sign_sunday = (ImageView) findViewById(R.id.sign_sunday);
		sign_sunday.setOnClickListener(this);
		
		Button btn_close = (Button) findViewById(R.id.btn_close);//关闭按钮
		btn_close.setOnClickListener(this);
		
		// Days before today are marked missed and today as current. Later days keep the layout
		// image. MyTaskSignHistory may later overwrite past days with the signed image.
		switch (week_day) {
		case 1:
			sign_monday.setImageResource(R.drawable.now);
			break;
		case 2:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.now);
			break;
		// For example, week_day 3 marks Monday and Tuesday "no" and Wednesday "now", and leaves
		// Thursday to Sunday untouched.
		case 3:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.no);
			sign_wednesday.setImageResource(R.drawable.now);
			break;
		case 4:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.no);
			sign_wednesday.setImageResource(R.drawable.no);
			sign_thursday.setImageResource(R.drawable.now);
			break;
		case 5:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.no);
			sign_wednesday.setImageResource(R.drawable.no);
			sign_thursday.setImageResource(R.drawable.no);
			sign_friday.setImageResource(R.drawable.now);
			break;
		case 6:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.no);
			sign_wednesday.setImageResource(R.drawable.no);
			sign_thursday.setImageResource(R.drawable.no);
			sign_friday.setImageResource(R.drawable.no);
			sign_saturday.setImageResource(R.drawable.now);
			break;
		case 7:
			sign_monday.setImageResource(R.drawable.no);
			sign_tuesday.setImageResource(R.drawable.no);
			sign_wednesday.setImageResource(R.drawable.no);
			sign_thursday.setImageResource(R.drawable.no);
			sign_friday.setImageResource(R.drawable.no);
			sign_saturday.setImageResource(R.drawable.no);
			sign_sunday.setImageResource(R.drawable.now);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Here super.onClick runs before the day handling, not after it.
		super.onClick(v);
		int id = v.getId();
		// Only today's image reacts, e.g. with week_day 4 a tap on Tuesday does nothing. The image
		// switches to signsuccess before MyTask gets a reply, and each such tap starts another
		// MyTask.
		switch (id) {
		case R.id.sign_monday:
			if (1 == week_day) {
				sign_monday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_tuesday:
			if (2 == week_day) {
				sign_tuesday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_wednesday:
			if (3 == week_day) {
				sign_wednesday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_thursday:
			if (4 == week_day) {
				sign_thursday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_friday:
			if (5 == week_day) {
				sign_friday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_saturday:
			if (6 == week_day) {
				sign_saturday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.sign_sunday:
			if (7 == week_day) {
				sign_sunday.setImageResource(R.drawable.signsuccess);
				new MyTask().execute();
			}
			break;
		case R.id.btn_close:
			finish();
			break;
		}
	}
	
	/**
	 * 遍历更改之前签到过的当天日期图片
	 * @param imageView 周几的图片
	 * @param list 签到记录
	 * @param temp_day 这周那天的时间
	 */
	private void initOldDay(ImageView imageView, List list, String temp_day) {
		// Every record is checked with no early exit. The match is exact string equality between
		// getTimeLog and temp_day, so both must use the same text format.
		for (int k = 0; k < list.size(); k++) {
			UserBaseLog userBaseLog = (UserBaseLog) list.get(k);
			if (temp_day.equals(userBaseLog.getTimeLog())) {
				imageView.setImageResource(R.drawable.signsuccess);
			}
		}
	}
	
	/**
	 * 请求当前登录用户签到记录
	 * */
	private class MyTaskSignHistory extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The request body is whatever userBaseLog holds at run time.
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/user_api.do?formAction=getSignIn", userBaseLog);
		}
		
		/**
		 * 获得返回JSON解析成bean
		 */
		@Override
		protected void onPostExecute(String result) {
			// An empty, blank or literal "null" body skips all repainting, so earlier days keep
			// the "no" image.
			if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
				JSONArray jsonArray = null;
				try {
					// A parse failure leaves jsonArray null, so the loop below ends at once and no
					// day is repainted.
					jsonArray = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				List list = new ArrayList();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					try {
						// Each element becomes a bean of userBaseLog's class. An element that
						// throws is skipped and the rest still load.
						UserBaseLog sign_log = (UserBaseLog) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i), SignActivity.this.userBaseLog.getClass());
						list.add(sign_log);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if (list != null) {
					// Formatting today and parsing the result back gives a Date at the start of
					// today in the default time zone.
					String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					SimpleDateFormat sdf_now = new SimpleDateFormat("yyyy-MM-dd");
					Date date = null;
					try {
						date = sdf_now.parse(today);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date != null) {
						// Day i gets offset i - week_day. For example, with week_day 3, Monday
						// gets -2, Tuesday -1 and Wednesday 0, so today can also switch to
						// signsuccess and later days are not checked.
						for (int i = 1; i <= week_day; i++) {
							String temp_day = ConfigUtil.daysSub(date, i - week_day);
							if (i == 1) {
								initOldDay(sign_monday, list, temp_day);
							}
							if (i == 2) {
								initOldDay(sign_tuesday, list, temp_day);
							}
							if (i == 3) {
								initOldDay(sign_wednesday, list, temp_day);
							}
							if (i == 4) {
								initOldDay(sign_thursday, list, temp_day);
							}
							if (i == 5) {
								initOldDay(sign_friday, list, temp_day);
							}
							if (i == 6) {
								initOldDay(sign_saturday, list, temp_day);
							}
							if (i == 7) {
								initOldDay(sign_sunday, list, temp_day);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 请求当前登录用户签到排名
	 * */
	private class MyTaskSignRanking extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Ranking is requested with the same userBaseLog body as the history request.
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/user_api.do?formAction=getSignRanking", userBaseLog);
		}
		
		/**
		 * 获得返回JSON解析成bean
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// The shared userBaseLog is replaced by the parsed response bean.
					userBaseLog = (UserBaseLog) JsonUtil.jsonToBean(jsonObject, userBaseLog.getClass());
					TextView sign_user_info_tian = (TextView) findViewById(R.id.sign_user_info_tian);
					TextView sign_user_info_rank = (TextView) findViewById(R.id.sign_user_info_rank);

					//签到天数和排名
					if (userBaseLog.getContinuityCount() == null || userBaseLog.getContinuityCount().trim().length() == 0) {
						sign_user_info_tian.setText("--天");
						sign_user_info_rank.setText("第--名");
					} else {
						sign_user_info_tian.setText(userBaseLog.getContinuityCount()+"天");
						sign_user_info_rank.setText("第"+userBaseLog.getRank()+"名");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 签到返回用户信息
	 * */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The check-in request sends userBaseInfo, not userBaseLog.
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/user_api.do?formAction=signIn", userBaseInfo);
		}
		
		/**
		 * 获得返回JSON解析成bean
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// If parsing throws, the method returns before the toast, and userBaseInfo
					// keeps its previous value.
					userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject, userBaseInfo.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The toast text is the getS10 value of the bean parsed from the reply.
				Toast.makeText(SignActivity.this, userBaseInfo.getS10(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
