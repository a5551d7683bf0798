/*
 * Lets the user create or edit a help entry, fill in its content, fee, place and start and end
 * times, and send it to the server. onCreate themes the screen by the help_me_type extra, preloads
 * a location and any HelpMe passed in, and wires a submit handler that copies the validated fields
 * into the shared helpMe object. A map screen started with request code 10 returns a location
 * through onActivityResult. A month/day/hour/minute dialog built by showDialog, initDay, initHour
 * and initMinute writes the chosen time into whichever text view setTime picked. Submission runs
 * MyTask, first asking for a phone number when the user has none, and the response either opens a
 * list screen by action or reports failure, including a recharge prompt.
 */
package com.alsara.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.PickerView;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQiuzhuActivity extends BaseActivity {

	/**
	 * Shows the id of the entry being edited; submit never reads it back, because the id already
	 * travels inside helpMe.
	 */
	private TextView help_id;
	private EditText qiuzhu_xinkufei;
	private EditText help_content_value;
	private ProgressDialog dialog;
	private TextView tv_start_time;
	/**
	 * Server response text, written by MyTask.doInBackground and read again in onPostExecute.
	 */
	private String string_obj;
	private UserBaseInfo userBaseInfo;
	/**
	 * Null for a new entry, or the entry passed in for editing. The submit handler fills it, and
	 * MyTask replaces it with the object parsed from the server reply.
	 */
	private HelpMe helpMe;
	private TextView tv_end_time;
	private LinearLayout lin;
	private TextView help_location;
	private TextView help_location_lng;
	private TextView help_location_lat;
	private EditText help_location_remark;
	/**
	 * Launching intent, kept so later handlers can read help_me_type and add_success from it.
	 */
	private Intent intent;
	private RelativeLayout rl_address;
	private UserLocation userLocation;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the map search started from rl_address. The returned UserLocation
		// fills the address, longitude and latitude views that submit reads, overriding whatever
		// onCreate put there. Only a null data intent skips the update.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (data != null) {
				userLocation = (UserLocation) data.getSerializableExtra("userLocation");
				help_location.setText(userLocation.getAddress());
				help_location_lng.setText(userLocation.getLon()+"");
				help_location_lat.setText(userLocation.getLat()+"");
			}

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_qiuzhu);
		 final Button qiuzhu_submit=(Button) this.findViewById(R.id.qiuzhu_submit);
		 lin = (LinearLayout) findViewById(R.id.help_me_top);
		 rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		 intent = this.getIntent(); 
		 // Type "1" only recolours the bar, button and back button red and keeps the layout's
		 // title and button text. Any other value, including a missing extra, switches to the
		 // green look with its own title and button text.
		 if("1".equals(intent.getStringExtra("help_me_type"))){//求助
			 lin.setBackgroundColor(Color.parseColor("#f5484c"));
			 qiuzhu_submit.setBackgroundColor(Color.parseColor("#f5484c"));
			 ImageButton common_titlebar_btn_back = (ImageButton) this.findViewById(R.id.common_titlebar_btn_back);
			 common_titlebar_btn_back.setBackgroundColor(Color.parseColor("#f5484c"));
		 }else{
			 //助人
			 lin.setBackgroundColor(Color.parseColor("#00a354"));
			 TextView help_me_top_title = (TextView) findViewById(R.id.help_me_top_title);
			 help_me_top_title.setText("助人");
			 qiuzhu_submit.setBackgroundColor(Color.parseColor("#00a354"));
			 qiuzhu_submit.setText("确定助人");
			 ImageButton common_titlebar_btn_back = (ImageButton) this.findViewById(R.id.common_titlebar_btn_back);
			 common_titlebar_btn_back.setBackgroundColor(Color.parseColor("#00a354"));
		 }
		 help_content_value = (EditText) findViewById(R.id.help_content_value);
		 tv_start_time = (TextView) this.findViewById(R.id.tv_start_time);
		 tv_end_time = (TextView) this.findViewById(R.id.tv_end_time);
		 help_location = (TextView) this.findViewById(R.id.help_location);
		 help_location_remark = (EditText) this.findViewById(R.id.help_location_remark);
		 help_location_lng = (TextView) this.findViewById(R.id.help_location_lng);
		 help_location_lat = (TextView) this.findViewById(R.id.help_location_lat);
		 qiuzhu_xinkufei = (EditText) this.findViewById(R.id.qiuzhu_xinkufei);
		 // A fee of exactly "1.00" is cleared when the field gains focus, so typing starts from
		 // empty; any other value is kept.
		 qiuzhu_xinkufei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					if (qiuzhu_xinkufei.getText()!=null && "1.00".equals(qiuzhu_xinkufei.getText().toString().trim())) {
						qiuzhu_xinkufei.setText("");
					}
				}
			}
		});
		 qiuzhu_xinkufei.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the fee to two integer digits and two decimals. "123" becomes "12.3",
				// ".123" becomes ".12", "1.234" becomes "1.23", and "12.345" becomes "12.34". The
				// edits call this watcher again, which then settles.
				if (qiuzhu_xinkufei.getText()!=null&&qiuzhu_xinkufei.getText().toString().trim().length()>2) {
					if (qiuzhu_xinkufei.getText().toString().indexOf(".")==-1) {
						qiuzhu_xinkufei.getText().insert(2, ".");
					}else {
						if (qiuzhu_xinkufei.getText().toString().indexOf(".")==0&&qiuzhu_xinkufei.getText().toString().trim().length()>3) {
							qiuzhu_xinkufei.getText().delete(3, 4);
						}
						if (qiuzhu_xinkufei.getText().toString().indexOf(".")==1&&qiuzhu_xinkufei.getText().toString().trim().length()>4) {
							qiuzhu_xinkufei.getText().delete(4, 5);
						}
						if (qiuzhu_xinkufei.getText().toString().indexOf(".")==2&&qiuzhu_xinkufei.getText().toString().trim().length()>5) {
							qiuzhu_xinkufei.getText().delete(5, 6);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		});
		 
		 // A location passed in the intent wins over the one held by the application; if both are
		 // null, the location views keep their layout text.
		 if (intent.getSerializableExtra("userLocation")!=null) {
			 userLocation = (UserLocation) intent.getSerializableExtra("userLocation");
		 }else{
			 userLocation = ((ApplicationUtil)getApplicationContext()).getUserLocation();
		 }
		 if (userLocation != null) {
			 help_location.setText(userLocation.getAddress());
			 help_location_lng.setText(userLocation.getLon()+"");
			 help_location_lat.setText(userLocation.getLat()+"");
		 }
		 help_id = (TextView) findViewById(R.id.help_id);
		 // A HelpMe extra means an existing entry is edited, and its stored values overwrite the
		 // location chosen just above.
		 helpMe = (HelpMe) intent.getParcelableExtra("HelpMe");
		 if (helpMe!=null) {
			 help_content_value.setText(helpMe.getContent());
			 // Times are cut to 16 characters, e.g. "2024-03-05 09:40:00" becomes "2024-03-05
			 // 09:40". Submit appends ":00" and the time dialog parses exactly this form.
			 if (helpMe.getStartTime().trim().length()>=16) {
				 helpMe.setStartTime(helpMe.getStartTime().substring(0, 16));
			 }
			tv_start_time.setText(helpMe.getStartTime());
			if (helpMe.getEndTime().trim().length()>=16) {
				helpMe.setEndTime(helpMe.getEndTime().substring(0, 16));
			}
			tv_end_time.setText(helpMe.getEndTime());
			help_location.setText(helpMe.getAddress());
			help_location_remark.setText(helpMe.getRemark3());
			help_location_lng.setText(helpMe.getLon());
			help_location_lat.setText(helpMe.getLat());
			qiuzhu_xinkufei.setText(helpMe.getCash());
			help_id.setText(helpMe.getId());
		 }
		 
		 rl_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddQiuzhuActivity.this,MapSearchActivity.class);
		    	// Request code 10 is what onActivityResult checks to take the picked location.
		    	AddQiuzhuActivity.this.startActivityForResult(intent, 10);
				
			}
		});
		 
		 userBaseInfo = ((ApplicationUtil)getApplicationContext()).getUserBaseInfo();
		 qiuzhu_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new object takes its type from the intent, while an edited entry keeps the
				// type it arrived with.
				if (helpMe==null) {
					helpMe = new HelpMe();
					helpMe.setHelpMeType(intent.getStringExtra("help_me_type"));
				}
				helpMe.setContent(help_content_value.getText().toString());
				// Checks run in order: content, end time, start before end, then fee. Each failure
				// shows a toast and stops, but helpMe keeps the fields set so far, and the next
				// click reuses the same object.
				if (helpMe.getContent() == null || helpMe.getContent().trim().length() == 0 || "(输入)".equals(helpMe.getContent())) {
					Toast.makeText(AddQiuzhuActivity.this, "请完善信息后再提交！", Toast.LENGTH_LONG).show();
				}else{
					if (help_location_remark.getText()!=null&&help_location_remark.getText().toString().trim().length()!=0) {
						helpMe.setRemark3(help_location_remark.getText().toString());
					}
					
					// The placeholder text means the start was never picked, so the entry starts
					// at the current creation date.
					if ("(请选择)".equals(tv_start_time.getText().toString())) {
						helpMe.setStartTime(ConfigUtil.getCreateDate());
					}else {
						helpMe.setStartTime(tv_start_time.getText().toString()+":00");
					}
					if ("(请选择)".equals(tv_end_time.getText().toString())) {
						Toast.makeText(AddQiuzhuActivity.this, "请设置结束时间！", Toast.LENGTH_LONG).show();
						return;
					}else {
						helpMe.setEndTime(tv_end_time.getText().toString()+":00");
					}
					// compare_date results of 1 or 0 are both rejected, so the start must come
					// strictly before the end.
					if (ConfigUtil.compare_date(helpMe.getStartTime(), helpMe.getEndTime()) == 1 || ConfigUtil.compare_date(helpMe.getStartTime(), helpMe.getEndTime()) == 0) {
						Toast.makeText(AddQiuzhuActivity.this, "开始时间不能比结束时间晚！", Toast.LENGTH_LONG).show();
					}else{
						// Coordinates and address come from the views, so whichever source filled
						// them last (entry, intent, application or map result) is sent.
						helpMe.setLon(help_location_lng.getText().toString());
						helpMe.setLat(help_location_lat.getText().toString());
						helpMe.setAddress(help_location.getText().toString());
						// The fee is required only for type "1". createTime is set only when a fee
						// was entered.
						helpMe.setCreateBy(userBaseInfo.getId());//创建者的userId
						if (qiuzhu_xinkufei.getText()!=null && qiuzhu_xinkufei.getText().toString().trim().length()!=0) {
							helpMe.setCash(qiuzhu_xinkufei.getText().toString());
							helpMe.setCreateTime(ConfigUtil.getCreateDate());
						}else {
							if ("1".equals(helpMe.getHelpMeType())) {
								Toast.makeText(AddQiuzhuActivity.this, "请输入辛苦费！", Toast.LENGTH_LONG).show();
								return;
							}
						}
						helpMe.setStatus("1");
						//在post请求添加 帮助之前进行判断当前用户是否有手机号码，没有则需要此处输入手机号码
						if (userBaseInfo.getMobile()==null||userBaseInfo.getMobile().trim().length()==0) {
							showAskDialog();
						}else {
							//执行后台添加助人请求
							new MyTask(AddQiuzhuActivity.this).execute();
						}
					}
				}
			}
		});
		 
		
	}
	/**
	 * 询问手机号码，输入正确后提交
	 */
	private AlertDialog ask_dialog;
	private void showAskDialog() {
		// The number is stored in helpMe through setUserNick, and the task starts from the OK
		// button. An empty or malformed number only shows a toast and leaves the dialog open.
		AlertDialog.Builder adb = new AlertDialog.Builder(AddQiuzhuActivity.this);  

        View view = this.getLayoutInflater().inflate(R.layout.help_apply_dialog, null);     
        final EditText et_set_phone = (EditText) view.findViewById(R.id.et_set_phone);//输入手机号码
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (et_set_phone.getText()!=null&&et_set_phone.getText().toString().trim().length()!=0) {
					if (ConfigUtil.isMobileNO(et_set_phone.getText().toString())) {//输入的手机号码正确
						helpMe.setUserNick(et_set_phone.getText().toString());
						//执行后台添加助人请求
						new MyTask(AddQiuzhuActivity.this).execute();
						ask_dialog.dismiss();
					}else{
						Toast.makeText(AddQiuzhuActivity.this, "手机号格式不对", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(AddQiuzhuActivity.this, "请输入手机号！", Toast.LENGTH_LONG).show();
				}
			}
		});
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ask_dialog.dismiss();
			}
		});
        // ask_dialog is assigned before show, so the button listeners that dismiss it always find
        // it set.
        ask_dialog = adb.create();
        ask_dialog.setView(view,0,0,0,0);
        ask_dialog.show(); 
	}
	/**
	 * 显示是否提示充值
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param flag
	 *            资源标示
	 */
	protected void showPublishDialog(String title, String message,
			String flag) {
		// Only flag "1" adds a confirm button that opens MyPurseActivity; with any other flag the
		// dialog shows just the title and message. MyTask passes "1" when the server returns
		// remark1 "-1".
		AlertDialog.Builder adb = new AlertDialog.Builder(AddQiuzhuActivity.this);  
        adb.setTitle(title);   
        adb.setMessage(message);
        if (flag != null && "1".equals(flag)) {// 直接跳转到充值页面
			adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//跳转到充值页面
					Intent intent = new Intent(AddQiuzhuActivity.this, MyPurseActivity.class);
					startActivity(intent);
				}
			});
		}
        adb.show();
	}
	/**
	 * month, day, hour and year hold the current date. minute is a ten-minute slot index, not
	 * minutes: 09:37 gives 3+1 = 4, shown as "40", and 6 means no slot is left in that hour.
	 * month_day ends as the last day offered in the current month. over_day ends as the last day
	 * offered in the next month, or stays equal to day when nothing spills over.
	 */
	private int month,day,hour,minute,hour_start,minute_start = 0,year,month_day = 31;
	private int over_day;
	/**
	 * True while the chosen day is today, so the hour and minute lists start from now instead of
	 * from midnight.
	 */
	private boolean is_day;
	private PickerView month_pv,day_pv,hour_pv,minute_pv;
	private List<String> month_data;
	/**
	 * Picker choices as strings. An empty string means untouched, and the OK button then falls
	 * back to the current value.
	 */
	private String month_temp,day_temp,hour_temp,minute_temp;
	/**
	 * Text view the open dialog writes into, chosen by setTime.
	 */
	private TextView time_temp;
	/**
	 * Previous date text split into year, month and day. The field lives across dialogs.
	 */
	private String[] old_date_parts;
	private AlertDialog show_dialog;
	private View view;
	public void setTime(View v) {
		// Points the dialog at the start or end time view; views with other ids open nothing.
		switch(v.getId()) {
		case R.id.tv_start_time:
			time_temp = tv_start_time;
			showDialog();
			break;
		case R.id.tv_end_time:
			time_temp = tv_end_time;
			showDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示月、日、时、分选择对话框
	 */
	public void showDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		view = getLayoutInflater().inflate(R.layout.time_setting_dialog, null);
		Button btnOk = (Button) view.findViewById(R.id.ok_submit);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		// Saved because picking a day clears time_temp's text; the cancel button puts it back.
		final String old_text = time_temp.getText().toString();
		// 初始化当前日期
		Calendar calendar = Calendar.getInstance();
		// Reset so choices from an earlier dialog do not become this dialog's fallback values.
		month_temp = "";
		day_temp = "";
		hour_temp = "";
		minute_temp = "";
		is_day = true;
		// After 23:50 today has no ten-minute slot left, so the picker starts from the next day.
		if (calendar.get(Calendar.HOUR_OF_DAY) == 23 && calendar.get(Calendar.MINUTE) >= 50) {
			calendar.add(Calendar.MINUTE, 10);
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Rounds up to the next ten-minute slot, e.g. 14:55 gives 5+1 = 6. initHour and initMinute
		// treat 6 as moving to the next hour.
		minute = (calendar.get(Calendar.MINUTE)/10)+1;
		over_day = day;
		hour_start = hour;
		minute_start = minute;
		
		// Order matters. initHour checks slot 6 before initMinute folds it to 0, and initHour
		// fills old_time_parts, which initMinute reads.
		initDay();
		initHour(is_day);
		initMinute(is_day);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any part the user did not touch falls back to the current date and slot, giving
				// text such as "2024-03-05 09:40". A month before the current one is in the next year.
				if (month_temp.trim().length() == 0) {
					month_temp = "" + month;
				}
				month_temp = formatTwoString(month_temp);
				if (day_temp.trim().length() == 0) {
					day_temp = "" + day;
				}
				day_temp = formatTwoString(day_temp);
				if (hour_temp.trim().length() == 0) {
					hour_temp = "" + hour;
				}
				hour_temp = formatTwoString(hour_temp);
				if (minute_temp.trim().length() == 0) {
					minute_temp = minute + "0";
				}
				minute_temp = formatTwoString(minute_temp);
				time_temp.setText((Integer.parseInt(month_temp) < month ? year + 1 : year) + "-" + month_temp + "-" + day_temp + " " + hour_temp + ":" + minute_temp);
				show_dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time_temp.setText(old_text);
				show_dialog.dismiss();
			}
		});
		show_dialog = adb.create();
		show_dialog.setView(view, 0, 0, 0, 0);
		show_dialog.show();
	}
	/**
	 * 初始化月、日选择器（当前日起7天内）
	 */
	private void initDay() {
		// Offers today plus seven days. On 27 April (30 days), 27+7 = 34 > 30 gives over_day 4, so
		// the days run "27".."30" then "01".."04", and month "05" is added. On 10 April the list
		// is "10".."17", and month_day becomes 17.
		month_pv = (PickerView) view.findViewById(R.id.month_pv);
		month_data = new ArrayList<String>();
		if(month < 10){
			month_data.add("0"+month);
		}else{
			month_data.add("" + month);
		}
		if (1 == month || 3 == month || 5 == month || 7 == month || 8 == month 
				|| 10 == month || 12 == month) {
			month_day = 31;
		} else if (2 == month) {
			if (isleapyear(year)) {
				month_day = 29;
			} else {
				month_day = 28;
			}
		} else {
			month_day = 30;
		}
		if (day+7 > month_day) {
			over_day = day+7 - month_day;
		}else{
			month_day = day+7;
		}
		day_pv = (PickerView) view.findViewById(R.id.day_pv);
		List<String> day_data = new ArrayList<String>();
		for (int i = day; i <= month_day; i++) {
			day_data.add(""+i);
		}
		if (over_day != day){
			for(int i = 1; i <= over_day; i++) {
				if (i < 10) {
					day_data.add("0"+i);
				}else{
					day_data.add(""+i);
				}
			}
			// month % 12 + 1 wraps December to "01".
			if (month % 12 + 1 < 10) {
				month_data.add("0"+(month % 12 + 1));
			} else {
				month_data.add(""+(month+1));
			}
		}
		month_pv.setData(month_data);
		month_pv.setSelected(0);
		
		// Restores a previous choice only when the text holds a date; the "(请选择)" placeholder has
		// no "-". "2024-03-05 09:40" gives parts "2024", "03", "05".
		if(time_temp != null && time_temp.getText() != null
				&& time_temp.getText().toString().length() != 0
				&& time_temp.getText().toString().indexOf("-") != -1){
			String old_day = "";
			if(time_temp.getText().toString().trim().length() >= 10){
				old_day = time_temp.getText().toString().substring(0, 10);
			}
			old_date_parts = old_day.split("-");
			if(old_date_parts != null && old_date_parts.length >= 1){
				String month_init = old_date_parts[1];
				if(month_init.trim().length() != 0){
					for(int n = 0; n < month_data.size(); n++){
						if(month_init.equals(month_data.get(n))){
							month_pv.setSelected(n);
							month_temp = month_init;
						}
					}
				}
			}
		}
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				month_temp = text;
			}
		});
		day_pv.setData(day_data);
		day_pv.setSelected(0);
		// The day is matched as an exact string, so the stored two-digit day must equal the list
		// entry.
		if(old_date_parts != null && old_date_parts.length >= 2){
			String day_init = old_date_parts[2];
			for(int n = 0; n < day_data.size(); n++){
				if(day_init.equals(day_data.get(n))){
					day_pv.setSelected(n);
					day_temp = day_init;
				}
			}
		}
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Today is detected by suffix, e.g. day 15 and "15". Any other day opens hours
				// from "00" and minutes from "00". The text is cleared, so initHour cannot restore
				// an old time from it.
				day_temp = text;
				time_temp.setText("");
				
				if (!(""+day).endsWith(text)) {
					hour_start = 0;
					minute_start = 0;
					is_day = false;
					initHour(is_day);
					initMinute(is_day);
				}else{
					hour_start = hour;
					minute_start = minute;
					hour_temp = "" + hour;
					minute_temp = minute + "0";
					is_day = true;
					initHour(is_day);
					initMinute(is_day);
				}
				
				// When the range overflows, a picked day up to 7 can only belong to the next
				// month, so the month picker is narrowed to that month. Any other day narrows it
				// back to the current month.
				if (over_day != day && Integer.parseInt(text)<=7) {
					month_data = new ArrayList<String>();
					if (month % 12 + 1 < 10) {
						month_data.add("0"+(month % 12 + 1));
					} else {
						month_data.add(""+(month+1));
					}
					month_pv.setData(month_data);
					month_pv.setSelected(0);
					month_temp = ""+(month % 12 + 1);
				}else{
					month_data = new ArrayList<String>();
					if(month < 10){
						month_data.add("0"+month);
					}else{
						month_data.add("" + month);
					}
					month_pv.setData(month_data);
					month_pv.setSelected(0);
					month_temp = month+"";
				}
			}
		});
	}
	/**
	 * 初始化小时选择器
	 */
	private void initHour(boolean is_day) {
		hour_pv = (PickerView) view.findViewById(R.id.hour_pv);
		List<String> hour_data = new ArrayList<String>();
		// On today, a slot of 6 means the current hour has no ten-minute slot left, so the hour
		// list starts one hour later. initMinute later folds slot 6 back to 0.
		if (is_day && (minute == 6 || minute == 0)) {
			// minute is 0 only after initMinute folded slot 6, so picking today again still skips
			// the used-up hour. The 23:50 shift in showDialog keeps this at 23 or below, so the
			// list is never empty.
			hour_start = hour_start + 1;
		}
		for (int i = hour_start; i <= 23; i++) {//hour
			if (i < 10) {
				hour_data.add("0"+i);
			}else{
				hour_data.add(""+i);
			}
		}
		hour_pv.setData(hour_data);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				hour_temp = text;
				// An untouched day leaves day_temp empty, and endsWith("") is true, so only the
				// hour then decides whether minutes start from now.
				if (!(""+hour).endsWith(text) || !(""+day).endsWith(day_temp)) {
					minute_start = 0;
					minute_temp = minute + "0";
					initMinute(false);
				}else{
					minute_start = minute;
					minute_temp = minute + "0";
					initMinute(true);
				}
			}
		});
		// For another day the list starts at "00", so index hour selects the current hour.
		// setOldHour then moves to hour_temp if it matches a list entry.
		if (!is_day) {
			hour_pv.setSelected(hour);
			setOldHour(hour_data, hour_temp);
		} else {
			hour_pv.setSelected(0);
		}
		// "2024-03-05 09:40" gives substring(11, 16) "09:40", split into "09" and "40"; initMinute
		// reads the minute part later.
		if (time_temp != null && time_temp.getText() != null
				&& time_temp.getText().toString().length() != 0
				&& time_temp.getText().toString().indexOf(":") != -1) {
			String old_time = "";
			if (time_temp.getText().toString().trim().length() >= 16) {
				old_time = time_temp.getText().toString().substring(11, 16);
			}
			if (old_time != null && old_time.indexOf(":") != -1) {
				old_time_parts = old_time.split(":");
				if (old_time_parts != null && old_time_parts.length >= 1) {
					String hour_init = old_time_parts[0];
					if (hour_init.trim().length() != 0) {
						setOldHour(hour_data, hour_init);
					}

				}
			}
		}
	}
	/**
	 * Old hour and minute parts, kept across dialogs and read by initMinute.
	 */
	private String[] old_time_parts = null;
	/**
	 * 初始化分钟选择器
	 */
	private void initMinute(boolean is_day) {
		minute_pv = (PickerView) view.findViewById(R.id.minute_pv);
		List<String> minute_data = new ArrayList<String>();
		// Slot 6 folds to the next hour: at 14:55 minutes start from "00", hour_temp becomes "15",
		// and minute becomes 0, the value initHour checks on a later call.
		if (minute_start == 6) {
			minute_start = 0;
			hour_temp = "" + (hour + 1);
			minute_temp = "0";
			minute = 0;
		}
		// Builds the slots from minute_start up, e.g. minute_start 4 gives "40" and "50".
		for (int i = minute_start; i < 6; i++) {//minute
			minute_data.add(i+"0");
		}
		minute_pv.setData(minute_data);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				minute_temp = text;
			}
		});
		if (!is_day) {
			// For another day the list starts at "00", so index minute picks the current slot
			// unless minute_temp matches an entry.
			minute_pv.setSelected(minute);
			setOldMinute(minute_data, minute_temp);
		} else {
			minute_pv.setSelected(0);
		}
		if (old_time_parts != null && old_time_parts.length >= 1) {
			String minute_init = old_time_parts[1];
			setOldMinute(minute_data, minute_init);
		}
	}

	/**
	 * 设置上一次的小时数
	 * @param hour_data
	 * @param hour_init
	 */
	private void setOldHour(List hour_data, String hour_init) {
		// Exact string match, so "9" never matches "09". The last match wins, and no match leaves
		// the earlier selection.
		for (int n = 0; n < hour_data.size(); n++) {
			if (hour_init.equals(hour_data.get(n))) {
				hour_pv.setSelected(n);
				hour_temp = hour_init;
			}
		}
	}

	/**
	 * 设置上一次的分钟数
	 * @param minute_data
	 * @param minute_init
	 */
	private void setOldMinute(List minute_data, String minute_init) {
		// Same rule as setOldHour: exact match, last match wins, and minute_temp changes only on a
		// match.
		for (int n = 0; n < minute_data.size(); n++) {
			if (minute_init.equals(minute_data.get(n))) {
				minute_pv.setSelected(n);
				minute_temp = minute_init;
			}
		}
	}
	/**
	 * 判断是否是闰年
	 * @param year
	 * @return
	 */
	private static boolean isleapyear(int year) {
		// Gregorian rule: 2024 is leap, 1900 is not, 2000 is.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			return true;
		}else{
			return false;
		}
	}
	 /**
     * 格式化数字字符串
     *
     * @param string
     * @return 格式为两位则直接返回，格式为一位，自动转为两位
     */
    private static String formatTwoString(String string) {
        // Pads one-digit numbers: "7" becomes "07", "0" becomes "00", and "05" and "12" are
        // unchanged. Text that is not a number makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(string) < 10 ? "0" + Integer.parseInt(string) : string;
    }
	/**
	 * Sends helpMe and handles the reply. Each submit creates a new instance, because an AsyncTask
	 * runs only once.
	 */
	private class MyTask extends AsyncTask<String, Integer, String>{
		private Context context;
		public MyTask(Context context) {
			this.context = context;
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The response is kept in string_obj as well as returned, and
			// onPostExecute reads the field.
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/help_me_api.do?formAction=save", helpMe);
			return string_obj;
		}
		
		@Override
		protected void onPreExecute() {
			 // Runs on the UI thread before the request, so the progress dialog is up while the
			 // request is in flight.
			 dialog = ProgressDialog.show(context, null, "正在提交...");
		}
		
		@Override
		protected void onPostExecute(String result) {
				dialog.dismiss();
				// A blank or null response leaves the progress dialog dismissed with no message at
				// all. A non-JSON response shows the failure toast, and otherwise the id check below
				// decides the outcome.
				if (string_obj!=null&&string_obj.trim().length()!=0) {
					try {
						JSONObject jsonObject = new JSONObject(string_obj);
						// The parsed reply replaces helpMe, so the checks below look at the
						// server's copy, not at what was sent.
						helpMe = (HelpMe) JsonUtil.jsonToBean(jsonObject, helpMe.getClass());
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddQiuzhuActivity.this, "添加失败！", Toast.LENGTH_LONG).show();
						return;
					}
					if(helpMe != null && helpMe.getId() != null
							&& helpMe.getId().trim().length() != 0){
						Toast.makeText(AddQiuzhuActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
						Intent success_intent = new Intent();
						// An add_success extra lets the caller choose the screen to open.
						// Otherwise the default help list action is used.
						if (intent.getStringExtra("add_success")!=null) {
							 success_intent.setAction(intent.getStringExtra("add_success"));
						 }else{
							 success_intent.setAction("com.alsara.activity.helplistactivity");
						 }
						 // Type "2" in the reply sets add_flag_help_me to "1"; every other type
						 // sets "0".
						 if ("2".equals(helpMe.getHelpMeType())) {
							 success_intent.putExtra("add_flag_help_me", "1");
						 }else{
							 success_intent.putExtra("add_flag_help_me", "0");
						 }
						 startActivity(success_intent);
					}else{
						// remark1 "-1" in a reply without an id is treated as insufficient balance
						// and offers the recharge screen.
						if ("-1".equals(helpMe.getRemark1())) {
							showPublishDialog("添加失败", "您的账户余额不足以完成此次任务，请先充值！", "1");
						}else {
							Toast.makeText(AddQiuzhuActivity.this, "添加失败！", Toast.LENGTH_LONG).show();
						}
					}
				}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
