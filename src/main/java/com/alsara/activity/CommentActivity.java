/*
 * Lets a logged-in user rate and comment on a help item and posts that comment to the server.
 * onCreate checks the user stored in the application and sends a user with no id to LoginActivity.
 * onResume takes the help item either from a push notification's custom JSON or from the intent's
 * "HelpMe" extra, and wires the submit button to fill the shared comment and run MyTask. MyTask
 * posts the comment and, when the reply carries an id, opens SharedActivity and finishes.
 * onDestroy can post a default comment through the same task, and the flags isComment, is_add and
 * is_add_tips decide whether that happens and whether a toast is shown.
 */
package com.alsara.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.CommentInfo;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
	private RatingBar ratingBar_default;
	private Button comment_submit;
	private HelpMe helpMe;
	/**
	 * One comment object is filled by the submit listeners and by onDestroy, then sent by MyTask,
	 * which replaces it with the parsed server reply.
	 */
	private CommentInfo comment = new CommentInfo();
	private UserBaseInfo userBaseInfo;
	/**
	 * Stays true until the user taps submit; onDestroy reads it to decide whether to send the
	 * automatic comment.
	 */
	private boolean isComment = true;
	/**
	 * Raw server reply, written by doInBackground on the worker thread and read back in
	 * onPostExecute on the UI thread.
	 */
	private String string_obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();
		// Both a missing user and a user without an id count as not logged in.
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			this.toNextActivity(LoginActivity.class);
			this.finish();
		} else {

			ratingBar_default = (RatingBar) findViewById(R.id.coment_start);
			// 提交事件
			comment_submit = (Button) findViewById(R.id.comment_submit);

		}
	}
	/**
	 * Set only after the server returned a comment with a non-blank id; it stops onDestroy from
	 * posting a second time.
	 */
	private boolean is_add=false;

	@Override
	protected void onResume() {
		super.onResume();
		// 消息推送
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String content = click.getCustomContent();
			if (content != null) {
				try {
					JSONObject obj_content = new JSONObject(content);
					helpMe = new HelpMe();
					// Maps the "HelpMe" object nested in the push payload; if the key is missing,
					// a JSONException is thrown and only logged.
					helpMe = (HelpMe) com.alsara.util.JsonUtil.jsonToBean(
							obj_content.getJSONObject("HelpMe"),
							helpMe.getClass());
					if (helpMe != null) {
						// On the push path the rating starts at 0; submit reads the stars the user
						// picked from the rating bar.
						ratingBar_default.setRating(0);
						comment.setStars("0");
						comment_submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (((EditText) findViewById(R.id.comment_info))
										.getText() != null) {
									comment.setCommentInfo(((EditText)findViewById(R.id.comment_info))
											.getText().toString());
								}
								comment.setCommentId(helpMe
										.getId());
								comment.setCommentTitle(helpMe
										.getContent());
								// The float rating is truncated, so 3.5 stars is sent as "3".
								comment.setStars((int) ratingBar_default.getRating()+"");
								comment.setCreateBy(userBaseInfo.getId());
								// On the push path the comment is always addressed to the item's
								// creator.
								comment.setUserId(helpMe
										.getCreateBy());
								// 保存评论
								MyTask task_add = new MyTask();
								task_add.execute();
								// Marks the submission as made even before the server answers, so
								// onDestroy will not add the default comment afterwards.
								isComment=false;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			helpMe = (HelpMe) CommentActivity.this.getIntent()
					.getParcelableExtra("HelpMe");

			// 评分
			ratingBar_default
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							// Keeps stars in step with the bar; for example, a rating of 4.0
							// becomes "4".
							comment.setStars((int) rating+"");
						}
					});

			comment_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((EditText) findViewById(R.id.comment_info)).getText() != null) {
						comment.setCommentInfo(((EditText)findViewById(R.id.comment_info))
								.getText().toString());
					}
					comment.setCommentId(helpMe.getId());
					comment.setCommentTitle(helpMe
							.getContent());
					comment.setCreateBy(userBaseInfo.getId());
					// Picks the recipient: if the current user's id equals the item's title, the
					// creator gets the comment, otherwise the title value does; with user "7",
					// title "7" goes to createBy and title "9" goes to "9".
					comment.setUserId(userBaseInfo.getId().equals(helpMe.getTitle())
							? helpMe.getCreateBy() : helpMe.getTitle());

					// 保存评论
					MyTask task_add = new MyTask();
					task_add.execute();
					isComment=false;
				}
			});
		}
		((TextView) findViewById(R.id.help_me_content)).setText(helpMe
				.getContent());
	}
	
	@Override
	protected void onDestroy() {
		// Leaving without a comment sends a default two-star comment, but only if no save
		// succeeded, the user has not submitted, both user and help item are known, and the
		// screen is not only being recreated for a configuration change.
		if (!is_add&&isComment&&userBaseInfo!=null&&helpMe!=null&&!isChangingConfigurations()) {//未评价就离开时自动提交默认评价
			if (((EditText) findViewById(R.id.comment_info)).getText() != null) {
				comment.setCommentInfo(((EditText)findViewById(R.id.comment_info))
						.getText().toString());
			}
			// The automatic comment always carries two stars, whatever the bar shows.
			comment.setStars("2");
			comment.setCommentId(helpMe.getId());
			comment.setCommentTitle(helpMe.getContent());
			comment.setCreateBy(userBaseInfo.getId());
			comment.setUserId(userBaseInfo.getId().equals(helpMe.getTitle())
					? helpMe.getCreateBy() : helpMe.getTitle());
			// Suppresses the success toast for this automatic post, but a successful reply still
			// opens SharedActivity.
			is_add_tips=false;
			MyTask task_add = new MyTask();
			task_add.execute();
		}
		super.onDestroy();
	}
	private boolean is_add_tips=true;
	/**
	 * Posts comment to the add endpoint; the String params are not used.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/comment_api.do?formAction=add", comment);
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty, blank or literal "null" reply ends here with no toast.
			if (string_obj != null && string_obj.trim().length() != 0
					&& !"null".equals(string_obj)) {
				try {
					JSONObject obj = new JSONObject(string_obj);
					comment = (CommentInfo) JsonUtil.jsonToBean(obj,
							comment.getClass());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success means the parsed reply has a non-blank id; if parsing failed, the sent
				// comment is checked instead.
				if (comment != null && comment.getId() != null
						&& comment.getId().trim().length() != 0) {
					if(is_add_tips){
						Toast.makeText(CommentActivity.this, "评价完成!", Toast.LENGTH_LONG)
							.show();
					}
					Intent intent = new Intent();
					// Tells SharedActivity to prompt sharing and hands it the same help item.
					intent.putExtra("fenxiang", "1");//提示分享
					intent.putExtra("HelpMe", helpMe);
					intent.setClass(CommentActivity.this,
							SharedActivity.class);
					CommentActivity.this.startActivity(intent);
					// Set before finish so the onDestroy that follows skips the automatic comment.
					is_add=true;//保存记录控制
					CommentActivity.this.finish();
				} else {
					Toast.makeText(CommentActivity.this, "失败!", Toast.LENGTH_LONG)
							.show();
				}
			}

		}

	}
}
