/*
 * Shows help items in a two-tab pager of "qiuzhu" and "zhuren" fragments, with a sliding
 * underline, a sort popup and an add button. onCreate starts MyTask to refresh the logged-in user
 * from the server, reads add_flag_help_me from the launching intent to choose the first tab, and
 * builds the pager. The shared helpMe object carries the sort and type choices: the popup sets its
 * sort fields and stores it in the activity's intent as "helpMe" before rebuilding the pager, and
 * each page change sets its type. add_flag_help_me, updated on every page change, decides the type
 * sent to the add screen and the tab value sent to MainActivity.
 */
package com.alsara.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseMainActivity;
import com.alsara.activity.util.FragmentAdapter;
import com.alsara.activity.util.MyFragment;
import com.alsara.activity.util.MyPopupMenu;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpListActivity extends BaseMainActivity implements
		View.OnClickListener {

	private TextView tvTabActivity;
	private TextView tvTabGroups;
	private ArrayList<Fragment> list_fragment;
	private ViewPager mPager;
	private ImageView ivBottomLine;

	/**
	 * Underline travel distance in pixels, set in initWidth; on a 1080-pixel-wide screen it is
	 * 1080 / 2.6, truncated to 415.
	 */
	private int first = 0;
	private Resources resources;
	/**
	 * Mirrors add_flag_help_me after each page change.
	 */
	private int currPosition = 0;
	private String string_obj;
	private UserBaseInfo userBaseInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题栏无显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_list);
		// 获取最新的用户数据
		this.userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();
		// The user refresh runs in the background while the views below are set up.
		new MyTask().execute();
		add_data = (ImageView) this.findViewById(R.id.add_data);
		add_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// Tab 0 adds a type "1" item and tab 1 a type "2" item.
				if (add_flag_help_me == 0) {
					intent.putExtra("help_me_type", "1");
				} else if (1 == add_flag_help_me) {
					intent.putExtra("help_me_type", "2");
				}

				// Without a user the intent goes to the login action, with href_flag naming the
				// add screen's action to open afterwards.
				if (userBaseInfo == null) {
					intent.setAction("com.alsara.activity.loginactivity");
					intent.putExtra("href_flag",
							"com.alsara.activity.addqiuzhuactivity");
				} else {
					intent.setAction("com.alsara.activity.addqiuzhuactivity");
				}
				startActivity(intent);
			}
		});

		ImageView main_index = (ImageView) this.findViewById(R.id.main_index);
		main_index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_index = new Intent(HelpListActivity.this,
						MainActivity.class);
				// Passes the current tab as a string, the same form this activity reads back from
				// its own intent.
				intent_index.putExtra("add_flag_help_me", add_flag_help_me + "");
				startActivity(intent_index);
			}
		});

		// Kept in a field because the sort popup later writes the "helpMe" extra into this same
		// intent.
		intent = this.getIntent();

		// Only the string "1" opens the second tab; any other value or a missing extra leaves tab
		// 0.
		if ("1".equals(intent.getStringExtra("add_flag_help_me"))) {
			add_flag_help_me = 1;
		}

		// Created before the popup and page listeners, which both write into it.
		helpMe = new HelpMe();
		myPopupMenu = new MyPopupMenu(this);
		resources = this.getResources();
		initWidth();
		InitTextView();
		mPager = (ViewPager) findViewById(R.id.vPager);
		// mPager must be assigned before InitViewPager sets its adapter.
		InitViewPager();

	}

	private MyPopupMenu myPopupMenu;
	private ImageButton iv_menu;
	private Intent intent;
	private ImageView add_data;
	private int add_flag_help_me = 0;
	private HelpMe helpMe;

	private void InitTextView() {
		iv_menu = (ImageButton) findViewById(R.id.iv_menu);

		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item listener is registered again each time the menu is shown.
				myPopupMenu.showLocation(R.id.iv_menu);
				myPopupMenu
						.setOnItemClickListener(new MyPopupMenu.OnItemClickListener() {
							@Override
							public void onClick(
									MyPopupMenu.MENUITEM menuitem, String tag) {
								// Tag "1" sorts by createTime and tag "2" by startTime; exactly
								// one of the two fields holds "sort" and the other is cleared.
								if ("1".equals(tag)) {
									helpMe.setCreateTime("sort");
									helpMe.setStartTime(null);
								}
								if ("2".equals(tag)) {
									helpMe.setCreateTime(null);
									helpMe.setStartTime("sort");
								}
								// The updated helpMe is stored in the activity intent, then the
								// pager is rebuilt with fresh fragments.
								intent.putExtra("helpMe", helpMe);
								// 重新加载数据
								InitViewPager();
							}
						});
			}
		});

		tvTabActivity = (TextView) findViewById(R.id.tv_tab_activity);
		tvTabGroups = (TextView) findViewById(R.id.tv_tab_groups);

		tvTabActivity.setOnClickListener(new MyClickListener(0));
		tvTabGroups.setOnClickListener(new MyClickListener(1));
	}

	/**
	 * Each call makes two new fragments and a new adapter, then reselects the page given by
	 * add_flag_help_me.
	 */
	private void InitViewPager() {
		Fragment fragment_qiuzhu = MyFragment.newInstance("qiuzhu");
		Fragment fragment_zhuren = MyFragment.newInstance("zhuren");

		list_fragment = new ArrayList<Fragment>();
		list_fragment.add(fragment_qiuzhu);
		list_fragment.add(fragment_zhuren);

		mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
				list_fragment));
		mPager.setOnPageChangeListener(new MyViewPagerChangedListener());
		mPager.setCurrentItem(add_flag_help_me);
	}

	private void initWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		int lineW = ivBottomLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		resources = this.getResources();

		first = (int) (screenW / 2.6);

	}

	/**
	 * Each tab label jumps the pager to the fixed index it was given.
	 */
	class MyClickListener implements View.OnClickListener {
		private int index = 0;

		public MyClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	class MyViewPagerChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The adapter holds exactly two fragments, so one of the two cases below always
			// assigns ta.
			TranslateAnimation ta = null;
			Log.d("onchanged", "onchanged " + position);

			switch (position) {
			// 切换到求助tab，底线滑回左侧
			case 0:
				// Slides the underline from offset first back to 0, toward the left tab.
				ta = new TranslateAnimation(first, 0, 0, 0);

				tvTabGroups.setTextColor(resources.getColor(R.color.huise));
				ivBottomLine
						.setBackgroundResource(R.drawable.ic_item_normal_bg);
				tvTabActivity.setTextColor(resources.getColor(R.color.red));
				iv_menu.setBackgroundResource(R.drawable.iv_red_sandian);

				// 记录位置
				add_flag_help_me = 0;
				helpMe.setHelpMeType("1");
				break;

			// 切换到助人tab，底线滑向右侧
			case 1:
				ta = new TranslateAnimation(0, first, 0, 0);
				tvTabActivity.setTextColor(resources.getColor(R.color.huise));
				ivBottomLine
						.setBackgroundResource(R.drawable.ic_item_selected_bg);

				tvTabGroups.setTextColor(resources.getColor(R.color.green));
				iv_menu.setBackgroundResource(R.drawable.iv_green_sandian);

				// 记录位置
				add_flag_help_me = 1;
				helpMe.setHelpMeType("2");
				break;
			}

			currPosition = add_flag_help_me;
			ta.setDuration(300);
			// fillAfter keeps the underline at its end offset, because the animation does not move
			// the view itself.
			ta.setFillAfter(true);
			ivBottomLine.startAnimation(ta);
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Refreshes the logged-in user from the server and, on a valid reply, stores the result in the
	 * application.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// 用户已登录时同步用户信息
			if (userBaseInfo != null && userBaseInfo.getId() != null
					&& userBaseInfo.getId().trim().length() != 0) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/user_api.do?formAction=getUser", userBaseInfo);
			}
			// When no user is logged in, nothing is requested and the field is returned unchanged.
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			if (string_obj != null && string_obj.trim().length() != 0
					&& !"null".equals(string_obj)) {
				try {
					JSONObject obj = new JSONObject(string_obj);
					// userBaseInfo is non-null here, because string_obj is only set when a user
					// with an id exists.
					userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(obj,
							userBaseInfo.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The application's user is replaced only when the reply parsed to a user with a
				// non-blank id.
				if (userBaseInfo != null && userBaseInfo.getId() != null
						&& userBaseInfo.getId().trim().length() != 0) {
					// 标记用户
					((ApplicationUtil) getApplicationContext())
							.setUserBaseInfo(userBaseInfo);
				}
			}
		}
	}
}
