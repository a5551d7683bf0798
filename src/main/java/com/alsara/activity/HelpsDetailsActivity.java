/*
 * Shows one help entry. It reads the News passed as the "news" extra, shows its name as plain text
 * and parses its info as HTML before showing it.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.BaseActivity;
import com.alsara.model.News;

public class HelpsDetailsActivity extends BaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helps_details);
		Intent intent=getIntent();
		// Both HelpsActivity and HelpsListActivity put a News under "news". The lines below need
		// it to be non-null.
		News news=(News)intent.getParcelableExtra("news");
		Spanned news_info_html=Html.fromHtml(news.getNewsInfo());
		TextView news_name=(TextView) findViewById(R.id.news_name);
		news_name.setText(news.getNewsName());
		TextView news_info=(TextView) findViewById(R.id.news_info);
		news_info.setText(news_info_html);
	}
}
