/*
 * Shows a help request passed in through the intent and lets the logged-in user pay it, optionally
 * using vouchers worth 0.5 each, at most 3, to lower the amount due. onCreate fills the amounts
 * and wires the voucher checkbox and count field so they keep the discount and payable amount in
 * step. It then starts either the payment or a voucher-count lookup. The inner task reads the
 * shared url_flag field to choose both the request it sends and how onPostExecute handles the
 * reply, so the flag must be set before every execute.
 */
package com.alsara.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.LoadingDialog;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：付款
 */
public class PaymentActivity extends BaseActivity {
	/**
	 * 互助
	 */
	private HelpMe helpMe;

	/**
	 * 用户
	 */
	private UserBaseInfo userBaseInfo;

	/**
	 * Follows the voucher count field: the field's watcher checks it when a count is typed and
	 * unchecks it when the field is cleared, while unchecking it by hand clears the count and
	 * resets the discount to 0.
	 */
	private CheckBox cb_daijinquan;

	/**
	 * Its text is copied into helpMe's discount on submit, so it carries the voucher count to the
	 * server.
	 */
	private EditText daijinquan_opt;

	private DialogFragment dialog;

	/**
	 * Raw reply of the latest request, written on the background thread and read back in
	 * onPostExecute.
	 */
	private String string_obj;

	/**
	 * Holds "payment_submit" or "get_user_discount"; MyTask reads it on both threads, so it is set
	 * right before each execute.
	 */
	private String url_flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		// 从上一页面取数据
		Intent intent = getIntent();
		// getCash is parsed with Double.parseDouble below, so the cash value is expected to be a
		// numeric string.
		helpMe = intent.getParcelableExtra("HelpMe");

		// 显示互助内容和金额
		((TextView) findViewById(R.id.help_me_content)).setText(helpMe
				.getContent());

		((TextView) findViewById(R.id.help_me_case)).setText(helpMe.getCash());

		((TextView) findViewById(R.id.help_all_money)).setText(helpMe.getCash());

		// A null user or a null id sends the user to the login screen instead.
		userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();

		if (userBaseInfo != null && userBaseInfo.getId() != null) {
			Button payment_submit = (Button) findViewById(R.id.payment_submit);
			payment_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The payable amount (cash minus discount) replaces the cash on helpMe before
					// sending, so the server gets the reduced figure.
					helpMe.setCash(((TextView) findViewById(R.id.help_pay_money))
							.getText().toString());
					helpMe.setDiscount(daijinquan_opt.getText().toString());

					url_flag = "payment_submit";
					new MyTask().execute();
				}
			});

			cb_daijinquan = (CheckBox) findViewById(R.id.cb_daijinquan);
			cb_daijinquan
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only unchecking acts. With cash "10" the discount is set to "0" and
							// the payable becomes 10.0.
							if (!isChecked) {
								daijinquan_opt.setText("");
								((TextView) findViewById(R.id.help_dis_money))
										.setText("0");
								((TextView) findViewById(R.id.help_pay_money))
										.setText(""
												+ (Double.parseDouble(helpMe
														.getCash()) - Double
														.parseDouble(((TextView) findViewById(R.id.help_dis_money))
																.getText()
																.toString())));
							}
						}
					});
			daijinquan_opt = (EditText) findViewById(R.id.daijinquan_opt);
			// Recomputes discount and payable amount after every edit of the voucher count.
			daijinquan_opt.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (daijinquan_opt.getText() == null
							|| daijinquan_opt.getText().toString().trim()
									.length() == 0) {
						// 清空张数时取消代金券
						cb_daijinquan.setChecked(false);
					} else {
						// 输入了代金券张数时勾选代金券
						cb_daijinquan.setChecked(true);

						// 每张代金券抵0.5元
						double dis_money = Double
								.parseDouble(daijinquan_opt.getText()
										.toString()) * 0.5;
						// A count is refused when it is over 3 or its discount is above the cash.
						// With cash 1 and 3 vouchers, 1.5 > 1 is refused; with cash 10 and 2
						// vouchers, the discount is 1.0 and 9.0 is due. Clearing the field runs
						// this watcher again with empty text, which unchecks the box.
						if (dis_money > Double.parseDouble(helpMe.getCash())
								|| Double.parseDouble(daijinquan_opt.getText()
										.toString()) > 3) {
							Toast.makeText(PaymentActivity.this, "您输入的张数有错！",
									Toast.LENGTH_LONG).show();
							daijinquan_opt.setText("");
						} else {
							((TextView) findViewById(R.id.help_dis_money))
									.setText("" + dis_money);
							((TextView) findViewById(R.id.help_pay_money))
									.setText(""
											+ (Double.parseDouble(helpMe
													.getCash()) - Double
													.parseDouble(((TextView) findViewById(R.id.help_dis_money))
															.getText()
															.toString())));
							((TextView) findViewById(R.id.daijinquan_opt))
									.clearFocus();
						}

					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			((TextView) findViewById(R.id.help_pay_money)).setText(""
					+ (Double.parseDouble(helpMe.getCash()) - Double
							.parseDouble(((TextView) findViewById(R.id.help_dis_money))
									.getText().toString())));

			// The string "0" means nothing is owed, so payment is sent at once; any other cash
			// first looks up the user's voucher count.
			if ("0".equals(helpMe.getCash())) {
				url_flag = "payment_submit";
				new MyTask().execute();
			} else {
				url_flag = "get_user_discount";
				new MyTask().execute();
			}

		} else {
			toNextActivity(LoginActivity.class);
			finish();
		}

	}

	/**
	 * Sends one request per run, chosen by url_flag, behind a loading dialog.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			if ("payment_submit".equals(url_flag)) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/help_me_api.do?formAction=pay", helpMe);
			} else if ("get_user_discount".equals(url_flag)) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/user_api.do?formAction=getUserDiscount", userBaseInfo);
			}

			return string_obj;
		}

		@Override
		protected void onPreExecute() {
			// The dialog opens before the request and is dismissed first thing in onPostExecute.
			dialog = LoadingDialog.newInstance("请稍候...");// 等待框
			dialog.show(getFragmentManager(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			// An empty reply only closes the dialog; the screen stays as it is.
			if (string_obj == null || string_obj.trim().length() == 0) {
			} else {
				try {
					JSONObject jsonObject = new JSONObject(string_obj);
					if ("payment_submit".equals(url_flag)) {
						// The reply is mapped onto a new bean of the same class, replacing the
						// field.
						helpMe = (HelpMe) JsonUtil
								.jsonToBean(jsonObject, helpMe.getClass());
					} else if ("get_user_discount".equals(url_flag)) {
						userBaseInfo = (UserBaseInfo) JsonUtil
								.jsonToBean(jsonObject, userBaseInfo.getClass());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A payment reply that is not JSON shows a failure toast and stops; a bad
					// voucher reply falls through with userBaseInfo unchanged.
					if ("payment_submit".equals(url_flag)) {
						Toast.makeText(PaymentActivity.this, "付款失败！",
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				if ("payment_submit".equals(url_flag)) {
					// remark1 "-1" means the payment was already made; otherwise the updated
					// request goes on to CommentActivity. Either way this screen closes.
					if ("-1".equals(helpMe.getRemark1())) {
						Toast.makeText(PaymentActivity.this, "请勿重复付款！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PaymentActivity.this, "付款已完成！",
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent(PaymentActivity.this,
								CommentActivity.class);
						intent.putExtra("HelpMe", helpMe);
						startActivity(intent);
					}
					PaymentActivity.this.finish();
				} else if ("get_user_discount".equals(url_flag)) {
					// The remark holds the available voucher count; null, blank or "0" keeps the
					// voucher hints hidden.
					if (userBaseInfo == null
							|| userBaseInfo.getRemark() == null
							|| userBaseInfo.getRemark().trim().length() == 0
							|| "0".equals(userBaseInfo.getRemark())) {

					} else {
						TextView daijinquan_tip = (TextView) findViewById(R.id.daijinquan_tip);
						daijinquan_tip.setVisibility(View.VISIBLE);

						LinearLayout daijinquan_tip1 = (LinearLayout) findViewById(R.id.daijinquan_tip1);
						daijinquan_tip1.setVisibility(View.VISIBLE);

						TextView daijinquan_tip3 = (TextView) findViewById(R.id.daijinquan_tip3);
						// Shows the available count next to the limit of 3 per payment.
						daijinquan_tip3.setText("(当前可用" + userBaseInfo.getRemark()
								+ "张，单次最多使用3张)");
					}
				}
			}
		}
	}
}
