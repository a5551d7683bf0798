/*
 * Collects a withdrawal request for the logged-in user (bank, amount, card number and phone) and
 * posts it to the server's withdraw action. onCreate shows the stored balance, or "0" when it is
 * blank, and init wires the four bank rows and the OK button to onClick. Choosing a bank writes
 * its code into the shared Withdraw object and ticks only that row; OK fills the rest through
 * initData, validates, and runs MyTask. A response carrying an id opens WithdrawSuccessActivity;
 * otherwise a failure toast is shown.
 */
package com.alsara.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.Withdraw;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.StringUtils;
import com.alsara.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*提现界面*/

public class WithdrawActivity extends BaseActivity {
	
	private ImageView iv_zhongguo,iv_jiao,iv_zhao,iv_jian;
	/**
	 * Clickable bank rows; each onClick case pairs one row with the check icon at the same place
	 * in the line above.
	 */
	private RelativeLayout Rl_zhongguo_bank,Rl_jTong_bank,Rl_zShang_bank,jShe_bank;
	private EditText et_input_amount,et_bank_code,bank_phone;
	private Button btn_OK;
	private UserBaseInfo userBaseInfo;
	/**
	 * Built once per screen and shared by the bank clicks, initData and MyTask, so a chosen bank
	 * persists across repeated OK presses.
	 */
	private Withdraw withdraw;
	private TextView tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();
		if (userBaseInfo == null || userBaseInfo.getId() == null) {
			toNextActivity(LoginActivity.class);
			WithdrawActivity.this.finish();
			return;
		}else{
			withdraw=new Withdraw();
			tv_balance=(TextView) findViewById(R.id.tv_balance);
			String money = "0";
			if (userBaseInfo.getMoney()!= null
					&& userBaseInfo.getMoney().trim().length() != 0) {
				money = userBaseInfo.getMoney();
			}
			tv_balance.setText(money);
		}
		init();
	}
	
	private void init() {
		iv_zhongguo=(ImageView) findViewById(R.id.iv_zhongguo);
		iv_jiao=(ImageView) findViewById(R.id.iv_jiao);
		iv_zhao=(ImageView) findViewById(R.id.iv_zhao);
		iv_jian=(ImageView) findViewById(R.id.iv_jian);
		Rl_zhongguo_bank=(RelativeLayout) findViewById(R.id.Rl_zhongguo_bank);
		Rl_jTong_bank=(RelativeLayout) findViewById(R.id.Rl_jTong_bank);
		Rl_zShang_bank=(RelativeLayout) findViewById(R.id.Rl_zShang_bank);
		jShe_bank=(RelativeLayout) findViewById(R.id.Rl_jShe_bank);
		et_input_amount=(EditText) findViewById(R.id.et_input_amount);
		et_bank_code=(EditText) findViewById(R.id.et_bank_code);
		bank_phone=(EditText) findViewById(R.id.bank_phone);
		btn_OK=(Button) findViewById(R.id.OK);
		
		Rl_zhongguo_bank.setOnClickListener(this);
		Rl_jTong_bank.setOnClickListener(this);
		Rl_zShang_bank.setOnClickListener(this);
		jShe_bank.setOnClickListener(this);
		btn_OK.setOnClickListener(this);
	}
	
	private void initData(){
		// Cash is cleared first, so when validation below fails, onClick sees no amount and shows
		// the incomplete-input toast instead of sending an earlier entry.
		withdraw.setStatus("1");
		withdraw.setCash(null);
		 
		String cash = et_input_amount.getText().toString().trim();
		String bankCode=et_bank_code.getText().toString().trim();
		String phone = bank_phone.getText().toString().trim();
		
		// An invalid phone gets its own toast, and a blank amount or card number gets the
		// incomplete toast. Only when all three pass are they copied into withdraw, with the
		// logged-in id as creator.
		if (!ConfigUtil.isMobileNO(phone)) {
			UIUtils.showToast(this, "手机号格式不对");
		} else if (StringUtils.isNotEmpty(cash)
				&& StringUtils.isNotEmpty(bankCode)
				&& StringUtils.isNotEmpty(phone)) {
			withdraw.setCash(cash);
			withdraw.setBankCode(bankCode);
			withdraw.setPhone(phone);
			withdraw.setCreateBy(ApplicationUtil.getApplication()
					.getUserBaseInfo().getId());
			
		} else {
			UIUtils.showToast(this, "信息输入不完全，请重新输入");
		}
	}

	@Override
	public void onClick(View view) {
		String bank="";
		switch (view.getId()) {
		//返回
		case R.id.common_titlebar_btn_back:
			finish();
			break;
		
		// Each bank row stores its fixed code and checks only its own icon, so one bank appears
		// selected at a time.
		case R.id.Rl_zhongguo_bank:
			bank="1";
			withdraw.setBank(bank);
			setCheckImage(iv_zhongguo, true);
			setCheckImage(iv_jiao, false);
			setCheckImage(iv_zhao, false);
			setCheckImage(iv_jian, false);
			break;
		case R.id.Rl_jTong_bank:
			bank="5";
			withdraw.setBank(bank);
			setCheckImage(iv_zhongguo, false);
			setCheckImage(iv_jiao, true);
			setCheckImage(iv_zhao, false);
			setCheckImage(iv_jian, false);
			break;
		case R.id.Rl_zShang_bank:
			bank="6";
			withdraw.setBank(bank);
			setCheckImage(iv_zhongguo, false);
			setCheckImage(iv_jiao, false);
			setCheckImage(iv_zhao, true);
			setCheckImage(iv_jian, false);
			break;
		case R.id.Rl_jShe_bank:
			bank="3";
			withdraw.setBank(bank);
			setCheckImage(iv_zhongguo, false);
			setCheckImage(iv_jiao, false);
			setCheckImage(iv_zhao, false);
			setCheckImage(iv_jian,true );
			break;
		// OK reads withdraw after initData, then checks the bank and compares the amount with the
		// shown balance before sending the request.
		case R.id.OK:
			initData();
			if (!StringUtils.isNotEmpty(withdraw.getBank())) {
				UIUtils.showToast(this, "请选择银行");
				return;
			}
			// A lone "." is rejected because Double.parseDouble throws on it; e.g. with a balance
			// of 100.5, an input of 120 gives the over-limit toast, while 80 starts MyTask.
			if (StringUtils.isNotEmpty(withdraw.getCash())&&!".".equals(withdraw.getCash())&&
					StringUtils.isNotEmpty(tv_balance.getText().toString().trim())) {
				double cash=Double.parseDouble(withdraw.getCash());
				double yuE=Double.parseDouble(tv_balance.getText().toString().trim());
				if (cash>yuE) {
					UIUtils.showToast(this, "输入金额不能大于可提金额，请重新输入");
				} else {
					new MyTask().execute();
				}
			} else {
				UIUtils.showToast(this, "信息输入不完全，请重新输入");
			}
			break;
		}
	}
	
	
	//判断改变图标
	public void setCheckImage(ImageView bank,boolean flag){
		// Swaps between the selected and unselected drawables; each onClick case passes true for
		// exactly one icon.
		if (flag) {
			bank.setImageResource(R.drawable.xuanze);
		} else {
			bank.setImageResource(R.drawable.buxuan);
		}
	}
	
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
					+ "/user_api.do?formAction=withdraw" ,withdraw);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty or "null" response shows nothing, and a JSON parse error shows the
				// failure toast.
				if (result != null && result.trim().length() != 0
						&& !"null".equals(result)) {
					JSONObject jsonObject=new JSONObject(result);
					// The response replaces withdraw, so an id assigned by the server marks
					// success.
					withdraw=(Withdraw) JsonUtil.jsonToBean(jsonObject, withdraw.getClass());
					//提现成功
					if (withdraw.getId()!=null) {
						toNextActivity(WithdrawSuccessActivity.class);
					} else {
						UIUtils.showToast(WithdrawActivity.this, "提现失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UIUtils.showToast(WithdrawActivity.this, "提现失败");
			}
		}

	}
}
