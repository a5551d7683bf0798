/*
 * Shows a user's profile header and four paged lists, either for the logged-in user or, when the
 * intent extra "show" is "true", read-only for the user whose id arrives in "userId". onCreate
 * picks the UserBaseInfo, starts MyTask to fetch the full record from the server, then builds the
 * tabs and ViewPager. The fetched record later fills the header through initUserInfoView on the
 * main thread. Tab clicks move the ViewPager, and page changes slide the underline image by the
 * quarter-screen offsets computed in initWidth.
 */
package com.alsara.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.ExitStackUtil;
import com.alsara.activity.util.FragmentAdapter;
import com.alsara.activity.util.MyFragment1;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.image.ImgLoaderUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*用户信息展示页面*/

public class UserInfoActivity extends FragmentActivity implements View.OnClickListener {

	// 个人资料布局
	private LinearLayout ll_personal;
	// 用户求助列表
	private LinearLayout user_help_list;
	
	// ViewPager
	private ViewPager mViewPager;
	/**
	 * Holds the four MyFragment1 pages in tab order, so index i here matches the MyClickListener
	 * index and the onPageSelected position.
	 */
	private ArrayList<Fragment> list=null;

	// 4个tab
	private TextView tv_tab_all, tv_tab_doing, tv_tab_waiting,tv_tab_done;
	
	// 底部滑动条
	private ImageView iv_bottom_line;

	private Resources resources;
	/**
	 * Left offsets in pixels of the underline under tabs 1, 2 and 3 (tab 0 sits at 0), set by
	 * initWidth before any page change can fire.
	 */
	private int first = 0;
	private int second = 0;
	private int third = 0;

	// 当前页位置
	private int currPosition = 0;
	private Intent intent;
	/**
	 * Starts either as a stub holding only the visited user's id or as the logged-in user from
	 * ApplicationUtil, and is replaced by the parsed server response in MyTask.
	 */
	private UserBaseInfo userBaseInfo;
	private ImageView set_head;

	
	// 点击tab切换到对应页
	class MyClickListener implements View.OnClickListener {

		/**
		 * Page index passed to setCurrentItem; the ViewPager then calls onPageSelected, which
		 * moves the underline, so clicks and swipes share one path.
		 */
		private int index = 0;

		public MyClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// 压栈此Activity
		ExitStackUtil.getInstance().addActivity(this);
		// Kept in a field because MyTask reads the "show" and "userId" extras again, in the
		// background and after the response.
		intent = getIntent();
		ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
		user_help_list=(LinearLayout) findViewById(R.id.user_help_list);
		set_head = (ImageView) findViewById(R.id.ibt_set_head);
		// In view-only mode the detail row and help list are hidden, and no click listeners are
		// set on them or on the head image.
		if ("true".equals(intent.getStringExtra("show"))) {
			ll_personal.setVisibility(View.INVISIBLE);
			user_help_list.setVisibility(View.INVISIBLE);
			userBaseInfo=new UserBaseInfo();
			userBaseInfo.setId(intent.getStringExtra("userId"));
		}else {
			ll_personal.setOnClickListener(this);
			set_head.setOnClickListener(this);
			userBaseInfo = ((ApplicationUtil) getApplicationContext())
					.getUserBaseInfo();
			// A missing logged-in user or id sends the user to LoginActivity and returns early, so
			// no views, task or pager are set up.
			if (userBaseInfo == null || userBaseInfo.getId() == null) {
				toNextActivity(LoginActivity.class);
				UserInfoActivity.this.finish();
				return;
			}
		}
		findViewById(R.id.common_titlebar_btn_back).setOnClickListener(this);

		// Started before the views are bound, yet onPostExecute runs on the main thread after
		// onCreate returns, so initUserInfoView finds the header views in place.
		new MyTask().execute();

		initView();
		// initView must run first because initWidth reads iv_bottom_line and initViewPager uses
		// mViewPager, both bound there.
		initWidth();
		initViewPager();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 出栈此Activity
		ExitStackUtil.getInstance().remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_set_head:
			toNextActivity(SetHeadActivity.class);
			break;
		case R.id.ll_personal:
			toNextActivity(UserDetailsActivity.class);
			break;
		case R.id.common_titlebar_btn_back:
			UserInfoActivity.this.finish();
			break;
		}
	}

	public void toNextActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	private void initUserInfoView() {
		ImageView user_image=(ImageView) findViewById(R.id.ibt_set_head);
		ImageView user_renzheng=(ImageView) findViewById(R.id.user_renzheng);
		// The verification badge is made visible only for a mobile flag of "1"; otherwise it keeps
		// the layout's visibility.
		if ("1".equals(userBaseInfo.getMobileFlag())) {
			user_renzheng.setVisibility(View.VISIBLE);
		}
		
		// The shown name is the first non-blank of remark, nick and user name; e.g. a blank remark
		// with nick "abc" shows "abc".
		if (userBaseInfo.getRemark() == null
				|| userBaseInfo.getRemark().trim().length() == 0) {
			if (userBaseInfo.getNick() == null
					|| userBaseInfo.getNick().trim().length() == 0) {
				((TextView) findViewById(R.id.ibt_set_name)).setText(userBaseInfo
						.getUserName());
			} else {
				((TextView) findViewById(R.id.ibt_set_name)).setText(userBaseInfo
						.getNick());
			}
		} else {
			((TextView) findViewById(R.id.ibt_set_name)).setText(userBaseInfo
					.getRemark());
		}
		// The photo is loaded only for a non-blank URL, into the head image.
		if (userBaseInfo.getPhotoUrl() != null
				&& userBaseInfo.getPhotoUrl().trim().length() != 0) {
			new ImgLoaderUtil().getImageBitmap(
					userBaseInfo.getPhotoUrl(),
					ApplicationUtil.mMainContext, user_image);
		}
		// Sex "2" and "1" set the sex label; any other value leaves the layout's text.
		if ("2".equals(userBaseInfo.getSex())) {
			((TextView) findViewById(R.id.tv_sex)).setText("女");
		}
		if ("1".equals(userBaseInfo.getSex())) {
			((TextView) findViewById(R.id.tv_sex)).setText("男");
		}
		((TextView) findViewById(R.id.user_sub_count)).setText("求助"+userBaseInfo.getQiuzhiCount()+"次,"
				+ "助人"+userBaseInfo.getZhurenCount()+"次,"
				+ "反悔"+userBaseInfo.getFanhuiCount()+"次");
		// 设置等级界面

		if (userBaseInfo.getScore() == null
				|| userBaseInfo.getScore().trim().length() == 0) {
		} else {
			// The score picks one of five badges by the bounds 300, 600, 1000 and 1500; e.g. "450"
			// is not below 300 but is below 600, so two_zuan is shown, and "1500" falls through to
			// five_zuan.
			if (Integer.parseInt(userBaseInfo.getScore()) < 300) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.one_zuan);
			} else if (Integer.parseInt(userBaseInfo.getScore()) < 600) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.two_zuan);
			} else if (Integer.parseInt(userBaseInfo.getScore()) < 1000) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.three_zuan);
			} else if (Integer.parseInt(userBaseInfo.getScore()) < 1500) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.four_zuan);
			} else {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.five_zuan);
			}
		}
	}

	
	/*初始化ViewPager内容*/
	private void initViewPager() {
		// Each page gets its own key, "all1" to "all4", plus the shown user's id, so in view-only
		// mode the lists belong to the visited user.
		Fragment all1 = MyFragment1.newInstance("all1",userBaseInfo.getId());
		Fragment all2 = MyFragment1.newInstance("all2",userBaseInfo.getId());
		Fragment all3 = MyFragment1.newInstance("all3",userBaseInfo.getId());
		Fragment all4 = MyFragment1.newInstance("all4",userBaseInfo.getId());

		//用于存放到ViewPager中的Fragment
		list = new ArrayList<Fragment>();
		list.add(all1);
		list.add(all2);
		list.add(all3);
		list.add(all4);


		//ViewPager适配器
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),list));

		// Page 0 matches currPosition's initial 0, so the underline and page agree before any
		// swipe.
		mViewPager.setCurrentItem(0);

		//ViewPager监听事件
		mViewPager.setOnPageChangeListener(new MyViewPagerChangedListener());	
	}

	/*初始化内容*/
	private void initView() {
		// 初始化内容(滑动条，4个tab及内容)
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);

		// 初始化4个tab
		tv_tab_all = (TextView) findViewById(R.id.tv_tab_all1);
		tv_tab_doing = (TextView) findViewById(R.id.tv_tab_all2);
		tv_tab_waiting = (TextView) findViewById(R.id.tv_tab_all3);
		tv_tab_done = (TextView) findViewById(R.id.tv_tab_all4);
		
		//4个tab监听
		tv_tab_all.setOnClickListener(new MyClickListener(0));
		tv_tab_doing.setOnClickListener(new MyClickListener(1));
		tv_tab_waiting.setOnClickListener(new MyClickListener(2));
		tv_tab_done.setOnClickListener(new MyClickListener(3));
	}

	private void initWidth() {
		// 获取滑动条宽度
		int width = iv_bottom_line.getLayoutParams().width;
		// 获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		resources = getResources();
		// The screen is split into four equal tab columns; e.g. a 1080-pixel-wide screen gives
		// 270, 540 and 810.
		first = screen_width/4;
		second = first * 2;
		third = first * 3;
	}

	class MyViewPagerChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int number) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each case animates from the old tab's offset to the new one; e.g. going from tab 0
			// to tab 2 on a 1080-pixel screen slides from 0 to 540.
			TranslateAnimation ta = null;
			// 根据当前页和目标页确定滑动条的移动位置
			switch (position) {
			case 0:
				if (currPosition == 1) {
					ta = new TranslateAnimation(first, 0.0f, 0.0f, 0.0f);
				}
				if (currPosition == 2) {
					ta = new TranslateAnimation(second, 0.0f, 0.0f, 0.0f);
				}
				if (currPosition == 3) {
					ta = new TranslateAnimation(third, 0.0f, 0.0f, 0.0f);
				}
				break;
			case 1:
				if (currPosition == 0) {
					ta = new TranslateAnimation(0.0f, first, 0.0f, 0.0f);
				}
				if (currPosition == 2) {
					ta = new TranslateAnimation(second, first, 0.0f, 0.0f);
				}
				if (currPosition == 3) {
					ta = new TranslateAnimation(third, first, 0.0f, 0.0f);
				}
				break;
			case 2:
				if (currPosition == 0) {
					ta = new TranslateAnimation(0.0f, second, 0.0f, 0.0f);
				}
				if (currPosition == 1) {
					ta = new TranslateAnimation(first, second, 0.0f, 0.0f);
				}
				if (currPosition == 3) {
					ta = new TranslateAnimation(third, second, 0.0f, 0.0f);
				}
				break;
			case 3:
				if (currPosition == 0) {
					ta = new TranslateAnimation(0.0f, third, 0.0f, 0.0f);
				}
				if (currPosition == 1) {
					ta = new TranslateAnimation(first, third, 0.0f, 0.0f);
				}
				if (currPosition == 2) {
					ta = new TranslateAnimation(second, third, 0.0f, 0.0f);
				}
				break;
			}
			// Saved so the next selection starts from this tab's offset.
			currPosition = position;

			// 滑动条移动时间为300毫秒
			ta.setDuration(300);
			// TranslateAnimation moves only the drawing, not the layout, so fill-after keeps the
			// bar at its end and the next animation's start offset matches where it is drawn.
			ta.setFillAfter(true);
			// 开启移动动画
			iv_bottom_line.startAnimation(ta);
		}

	}

	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			if ("true".equals(intent.getStringExtra("show"))) {
				userBaseInfo.setId(intent.getStringExtra("userId"));
			}
			userBaseInfo.setS1("true");
			return HttpUtil
					.getHttpJsonString(ConfigUtil.WEB_URL
							+ "/user_api.do?formAction=getUser",
							userBaseInfo);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty body or the text "null" leaves the header as laid out.
			if (result != null && result.trim().length() != 0
					&& !"null".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The parsed record replaces userBaseInfo; for one's own profile it is also
					// stored back in ApplicationUtil, while a visited profile never overwrites it.
					userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject,
							userBaseInfo.getClass());
					if (!"true".equals(intent.getStringExtra("show"))) {
						((ApplicationUtil) getApplicationContext())
								.setUserBaseInfo(userBaseInfo);
					}

					initUserInfoView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
