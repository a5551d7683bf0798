/*
 * Builds the help menu screen. Five topic rows open HelpsListActivity with a column id string from
 * "3" to "7". Four question rows each build a News object with fixed question and answer text and
 * pass it as the "news" extra to HelpsDetailsActivity. One row opens WeixinActivity. The topic
 * rows and that last row share the activity's own onClick, which ends by handing each click to
 * BaseActivity.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.model.News;

public class HelpsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helps);
		LinearLayout help_zhifu=(LinearLayout) findViewById(R.id.help_zhifu);
		// Passing this sends the click to onClick below, where the view id picks the column id;
		// the same applies to the other four topic rows.
		help_zhifu.setOnClickListener(this);
		LinearLayout help_chongzhi=(LinearLayout) findViewById(R.id.help_chongzhi);
		help_chongzhi.setOnClickListener(this);
		LinearLayout help_zhuce=(LinearLayout) findViewById(R.id.help_zhuce);
		help_zhuce.setOnClickListener(this);
		LinearLayout help_zhuren=(LinearLayout) findViewById(R.id.help_zhuren);
		help_zhuren.setOnClickListener(this);
		LinearLayout help_qiuzhu=(LinearLayout) findViewById(R.id.help_qiuzhu);
		help_qiuzhu.setOnClickListener(this);
		
		
		// Each question row builds a fresh News on every click. The answer goes through
		// Html.fromHtml in HelpsDetailsActivity, so plain text here is shown as is.
		LinearLayout news_info_show_1=(LinearLayout) findViewById(R.id.news_info_show_1);
		news_info_show_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(HelpsActivity.this, HelpsDetailsActivity.class);
				News news=new News();
				news.setNewsName("使用该软件必须注册吗？");
				news.setNewsInfo("no，你可以在左侧菜单栏中点击“未登录”，跳转到登录界面，在左下角有“看一看”，您就可以浏览我们的APP了。");
				intent.putExtra("news", news);
				startActivity(intent);
			}
		});
		
		LinearLayout news_info_show_2=(LinearLayout) findViewById(R.id.news_info_show_2);
		news_info_show_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(HelpsActivity.this, HelpsDetailsActivity.class);
				News news=new News();
				news.setNewsName("每日签到有什么作用？");
				news.setNewsInfo("每日签到可以更快提升您的用户等级，使您获得更多用户特权。");
				intent.putExtra("news", news);
				startActivity(intent);
			}
		});
		
		LinearLayout news_info_show_3=(LinearLayout) findViewById(R.id.news_info_show_3);
		news_info_show_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(HelpsActivity.this, HelpsDetailsActivity.class);
				News news=new News();
				news.setNewsName("账户余额可以怎么用？");
				news.setNewsInfo("余额可以在5i帮账户平台上支付帮助者的辛苦费。");
				intent.putExtra("news", news);
				startActivity(intent);
			}
		});
		
		LinearLayout news_info_show_4=(LinearLayout) findViewById(R.id.news_info_show_4);
		news_info_show_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(HelpsActivity.this, HelpsDetailsActivity.class);
				News news=new News();
				news.setNewsName("怎么查看对方的电话号码？");
				news.setNewsInfo("双方认可后, 互相能看到对方的电话号码。进入内容详情后点右上角橙色方块，则能看到对方的电话。");
				intent.putExtra("news", news);
				startActivity(intent);
			}
		});
		
		
		LinearLayout helps_faq=(LinearLayout) findViewById(R.id.helps_faq);
		helps_faq.setOnClickListener(this);
	}
	
	
	
	/**
	 * One Intent aimed at HelpsListActivity serves every case. The view id picks the "columnId"
	 * extra, for example help_zhuce gives "5". An id not listed starts nothing.
	 */
	public void onClick(View v) {
		Intent intent=new Intent();
		intent.setClass(this,HelpsListActivity.class);
		switch (v.getId()) {
		case R.id.help_zhifu:
			intent.putExtra("columnId","3");
			startActivity(intent);
			break;
		case R.id.help_chongzhi:
			intent.putExtra("columnId","4");
			startActivity(intent);
			break;
		case R.id.help_zhuce:
			intent.putExtra("columnId","5");
			startActivity(intent);
			break;
		case R.id.help_zhuren:
			intent.putExtra("columnId","6");
			startActivity(intent);
			break;
		case R.id.help_qiuzhu:
			intent.putExtra("columnId","7");
			startActivity(intent);
			break;
		// The same intent is retargeted to WeixinActivity with no columnId. The case has no break
		// and falls into default, which only breaks.
		case R.id.helps_faq:
			intent.setClass(this, WeixinActivity.class);
			startActivity(intent);
		default:
			break;
		}
		// This runs after every case, including unmatched ids, so BaseActivity also sees each
		// click handled here.
		super.onClick(v);
	}
	
	
}
