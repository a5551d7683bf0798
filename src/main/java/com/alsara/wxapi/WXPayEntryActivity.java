/*
 * Receives the WeChat payment result and, on success, completes a top-up with the app's server.
 * The API is created from the app id and given each incoming intent, which leads to the onResp
 * callback. A successful payment starts a background task. It reads the pending value saved for
 * the current user in a local temp table, drops that table and posts the updated user record to
 * the server. The parsed reply decides the toast and whether the wallet screen opens.
 */
package com.alsara.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.alsara.R;
import com.alsara.activity.MyPurseActivity;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.controller.HttpUtil;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private UserBaseInfo userBaseInfo;
	private String string_obj;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pay_result);
        
    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns this payment result rather than the one
        // that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	
    }

    @Override
    public void onResp(BaseResp resp) {
    	// 5: pay response
    	if(resp.getType()==5){
    		// errCode 0 is success; any other code shows a failure toast and closes the activity.
    		if (resp.errCode==0) {
    			MyTask myTask = new MyTask();
    			myTask.execute();
			}else{
				Toast.makeText(this, "失败!", Toast.LENGTH_LONG).show();
				finish();
			}
    	}
    }
    
    
    
    private class MyTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			userBaseInfo=((ApplicationUtil)getApplicationContext()).getUserBaseInfo();//从全局变量中获取
			SQLiteDatabase db = openOrCreateDatabase("temp.db", MODE_PRIVATE, null);
			Cursor cs = db.rawQuery("SELECT case_temp FROM temp_case WHERE user_id=?",new String[]{String.valueOf(userBaseInfo.getId())});
			String case_temp = null;
			// If several rows match, the last one read wins; with none, case_temp stays null and
			// no server call is made.
			while(cs.moveToNext()){
				case_temp=cs.getString(cs.getColumnIndex("case_temp"));
			}
			cs.close();
			// Drops the whole table, pending values for every user included, whether or not a row
			// was found.
			db.execSQL("DROP TABLE IF EXISTS temp_case");
			db.close();
			if (case_temp!=null) {
				userBaseInfo.setS2(case_temp);
				userBaseInfo.setS10("chongzhi");
				// The reply is kept in the field because onPostExecute reads string_obj, not its
				// result argument.
				string_obj=HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL+"/user_api.do?formAction=update",userBaseInfo);
			}
			return string_obj;
		}

       @Override
       protected void onPostExecute(String result) {
    	   // Treats null, blank and the literal text null as a failed call.
    	   if (string_obj!=null&&string_obj.trim().length()!=0&&!"null".equals(string_obj)) {
    		   JSONObject jsonObject;
    		   try {
					jsonObject = new JSONObject(string_obj);
					userBaseInfo = (UserBaseInfo) JsonUtil
							.jsonToBean(jsonObject,userBaseInfo.getClass());
    		   } catch (JSONException e) {
					e.printStackTrace();
					userBaseInfo = null;
    		   }
    		   // Only a parsed user with a non-blank id counts as success; a JSON error nulls the
    		   // user and falls to the failure branch.
    		   if (userBaseInfo!=null&&userBaseInfo.getId()!=null&&userBaseInfo.getId().trim().length()!=0) {
    			   Toast.makeText(WXPayEntryActivity.this, "充值成功!", Toast.LENGTH_LONG).show();
    			   Intent intent = new Intent(WXPayEntryActivity.this, MyPurseActivity.class);
    			   startActivity(intent);
    			   finish();
    		   }else{
    			   Toast.makeText(WXPayEntryActivity.this, "充值失败，请联系管理员", Toast.LENGTH_LONG).show();
    			   Intent intent = new Intent(WXPayEntryActivity.this, MyPurseActivity.class);
    			   // Unlike the success branch, this one does not finish this activity after
    			   // opening the wallet screen.
    			   startActivity(intent);
    		   }
		   }else{
			   // With no usable reply, the activity stays on the result layout and opens no other
			   // screen.
			   Toast.makeText(WXPayEntryActivity.this, "充值失败，请联系管理员", Toast.LENGTH_LONG).show();
		   }
       }
   }
}
