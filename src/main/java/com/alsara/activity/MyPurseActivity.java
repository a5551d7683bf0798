/*
 * Shows the wallet as two swipeable pages, account and coupons, with tab labels and an underline
 * that slides under the selected tab. A user without a logged-in id is sent to login and the
 * screen closes. The pages are two MyFragment instances served by a FragmentAdapter. Tapping a
 * label sets the pager item, and the page-change listener animates the underline from the previous
 * tab to the new one, with currPosition remembering where it was.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.FragmentAdapter;
import com.alsara.activity.util.MyFragment;
import com.alsara.model.UserBaseInfo;

import java.util.ArrayList;

/**
 * 我的钱包：账户、优惠券两个tab
 */
public class MyPurseActivity extends FragmentActivity {

	private ViewPager mViewPager;
	// 底部滑动条
	private ImageView iv_bottom_line;
	// 一个tab的宽度
	private int tabWidth = 0;
	// 当前页位置
	private int currPosition = 0;

	// 点击tab切换到对应页
	class MyClickListener implements View.OnClickListener {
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
		setContentView(R.layout.activity_my_purse);
		UserBaseInfo userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		findViewById(R.id.common_titlebar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		findViewById(R.id.tv_tab_zhanghu).setOnClickListener(new MyClickListener(0));
		findViewById(R.id.tv_tab_youhuiquan).setOnClickListener(new MyClickListener(1));

		// 屏幕宽度两等分
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab is half the screen width; a 1080-pixel display gives 540, the distance the
		// underline moves per page.
		tabWidth = dm.widthPixels / 2;

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(MyFragment.newInstance("zhanghu"));
		list.add(MyFragment.newInstance("youhuiquan"));
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// 滑动条从当前tab移到目标tab
				TranslateAnimation ta = new TranslateAnimation(currPosition * tabWidth, position * tabWidth, 0.0f, 0.0f);
				currPosition = position;
				ta.setDuration(300);
				// Keeps the line drawn at its end position after the animation, since the
				// animation does not move the view itself.
				ta.setFillAfter(true);
				iv_bottom_line.startAnimation(ta);
			}
		});
	}
}
