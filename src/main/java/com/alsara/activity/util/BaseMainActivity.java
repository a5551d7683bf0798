/*
 * Base for the main screens that carry a slide menu. onStart binds the menu button and fills the
 * header name and avatar from the session user in ApplicationUtil. Clicks and the back key are
 * handled here. Every instance joins ExitStackUtil in onCreate and leaves it in onDestroy, so a
 * quick second back press can close them all.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.FaqActivity;
import com.alsara.activity.HelpsActivity;
import com.alsara.activity.LoginActivity;
import com.alsara.activity.MyPurseActivity;
import com.alsara.activity.SearchActivity;
import com.alsara.activity.SettingActivity;
import com.alsara.activity.SharedActivity;
import com.alsara.activity.SignActivity;
import com.alsara.activity.SystemNewsActivity;
import com.alsara.activity.UserCommentActivity;
import com.alsara.activity.UserInfoActivity;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.image.ImgLoaderUtil;

/**
 * 第一次界面解析  
 * 
 */
public class BaseMainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Set in onStart, so onClick relies on onStart having run first.
	 */
	public SlideMenu slideMenu;//滑动
	private UserBaseInfo userBaseInfo;

	@Override
	protected void onStart() {	
		super.onStart();
		slideMenu = (SlideMenu) this.findViewById(R.id.slide_menu);
		ImageView menuImg = (ImageView) this
				.findViewById(R.id.title_bar_menu_btn);
		menuImg.setOnClickListener(this);
		//用户头像昵称显示初始化
		userBaseInfo=((ApplicationUtil)getApplicationContext()).getUserBaseInfo();
		ImageView user_image=(ImageView)this.findViewById(R.id.iv_btn_head);
		// Logged out means no user info, a null id, or an id that is blank after trim;
		// jumpActivity uses the same test.
		if(userBaseInfo==null||userBaseInfo.getId()==null||userBaseInfo.getId().trim().length()==0){
			((TextView)this.findViewById(R.id.ibt_set_name)).setText("未登录");
			user_image.setImageResource(R.drawable.person);
		}else{
			// Name precedence is remark, then nick, then userName: remark "  " and nick "Tom"
			// shows "Tom".
			if(userBaseInfo.getRemark()!=null&&userBaseInfo.getRemark().trim().length()!=0){
				((TextView)this.findViewById(R.id.ibt_set_name)).setText(userBaseInfo.getRemark());
			}else{
				if(userBaseInfo.getNick()!=null&&userBaseInfo.getNick().trim().length()!=0){
					((TextView)this.findViewById(R.id.ibt_set_name)).setText(userBaseInfo.getNick());
				}else{
					((TextView)this.findViewById(R.id.ibt_set_name)).setText(userBaseInfo.getUserName());
				}
			}
			if(userBaseInfo.getPhotoUrl()!=null&&userBaseInfo.getPhotoUrl().trim().length()!=0){
				ImgLoaderUtil imgLoaderUtil=new ImgLoaderUtil();
				// Without a non-blank photo URL the layout's default image is left unchanged.
				imgLoaderUtil.getImageBitmap(userBaseInfo.getPhotoUrl(), ApplicationUtil.mMainContext, user_image);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			// The menu opens when the main screen is showing and closes otherwise.
			if (slideMenu.isMainScreenShowing()) {
				slideMenu.openMenu();
				jumpActivity(v);////控制界面来跳转
			} else {
				slideMenu.closeMenu();
			}
			break;
		}

	}

	// 双击退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime is static in CommonActivity, so presses on different screens share one 2000
			// ms window: a press at 10000 then 11500 (gap 1500) exits all, while 10000 then 12500
			// (gap 2500) counts as a new first press.
			if ((System.currentTimeMillis() - CommonActivity.exitTime) > 2000) {
				// 退出一次
				CommonActivity.exitTime = System.currentTimeMillis();
				
				//帮帮列表界面点击返回直接界面显示
				if(!"HelpListActivity".equals(getRunningActivityName(this))){
					Toast.makeText(getApplicationContext(), "再按一次返回键退出程序",
							Toast.LENGTH_SHORT).show();
				}
				//首页点击返回 程序界面不关闭
				if("MainActivity".equals(getRunningActivityName(this))){//MainActivity
					// Returns before finish() and without calling super, so the home screen stays
					// open on the first press.
					return false;
				}
				// Any other screen closes on the first press; only the exit time is kept for a
				// following press.
				this.finish();
				
			} else {//退出两次
				// A second press within the window closes every activity registered in
				// ExitStackUtil.
				ExitStackUtil.getInstance().exit();
			}
			
		}
		// Reached for other keys and after either branch above, except the MainActivity early
		// return.
		return super.onKeyDown(keyCode, event);
	}
	//获取一获得焦点的界面，	HelpsActivity
	private String getRunningActivityName(Context context){
        String contextString = context.toString();
        // Takes the simple class name from Object.toString(), e.g.
        // "com.alsara.activity.MainActivity@1a2b" gives "MainActivity"; this only works while
        // toString is not overridden.
        return contextString.substring(contextString.lastIndexOf(".")+1,contextString.indexOf("@"));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration lets ExitStackUtil.exit() reach this activity; onDestroy removes it so a
		// destroyed one is not kept.
		ExitStackUtil.getInstance().addActivity(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ExitStackUtil.getInstance().remove(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//跳转到下个界面
	public void toNextActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}
	
	//公共的跳转界面
	public void jumpActivity(View v){
		switch(v.getId()){
		case R.id.user_center:	
			
			//判断登录界面
			if(userBaseInfo==null||userBaseInfo.getId()==null||userBaseInfo.getId().trim().length()==0){
				
				toNextActivity(LoginActivity.class);
			}else{
				toNextActivity(UserInfoActivity.class);
			
			}
			break;
		case R.id.iv_user_qiandao:
			toNextActivity(SignActivity.class);
			break;
		case R.id.iv_title_money:
			toNextActivity(MyPurseActivity.class);
			break;
		case R.id.iv_system_news:// 系统消息 ----》消息界面
			toNextActivity(SystemNewsActivity.class);
			break;
		case R.id.iv_comment:	//帮帮评论
			
			toNextActivity(UserCommentActivity.class);
			break;
		case R.id.tv_shared:
			toNextActivity(SharedActivity.class);
			break;
		case R.id.tv_faq:// 常见问题FAQ
			toNextActivity(FaqActivity.class);
			break;
		case R.id.tv_helps:// 我的帮助--我的求助
			toNextActivity(HelpsActivity.class);
			break;
		case R.id.tv_setting:// 系统设置
			toNextActivity(SettingActivity.class);
			break;
		case R.id.iv_title_jump_search:// 搜索
			toNextActivity(SearchActivity.class);	
			break;
			

		}
	}

}
