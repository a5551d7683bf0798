/*
 * Shows the user's invite code and QR code and shares a download webpage through the WeChat SDK.
 * onCreate creates the IWXAPI and loads the QR page into a WebView with the user id appended. The
 * share button builds a new SharePopupMenu wired to itemsOnClick. That listener builds a webpage
 * message, sends it to a chat or to the timeline depending on the tapped item, and then dismisses
 * the menu held in menuWindow.
 */
package com.alsara.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.activity.util.SharePopupMenu;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharedActivity extends BaseActivity {
	/**
	 * 控件
	 */
	private Button btn_share;// 分享给朋友
	/**
	 * 自定义分享菜单
	 */
	private SharePopupMenu menuWindow;

	private IWXAPI api;

	/**
	 * 用户基本信息
	 **/
	private UserBaseInfo userBaseInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		// The api created here is the instance that itemsOnClick later uses for sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		
		userBaseInfo = ((ApplicationUtil) getApplicationContext()).getUserBaseInfo();
		// With no logged-in user, id stays "", so the QR URL ends in "id=" and the invite-code
		// view stays hidden.
		String id = "";
		if (userBaseInfo != null && userBaseInfo.getId() != null) {
			id = userBaseInfo.getId();
			
			TextView shared_audi_torid = (TextView) findViewById(R.id.shared_audi_torid);
			shared_audi_torid.setVisibility(View.VISIBLE);
			// A blank invite code leaves the view visible with its layout text. Only a non-blank
			// code replaces it, e.g. "我的邀请码：ABC".
			if (userBaseInfo.getAudiTorid() == null || userBaseInfo.getAudiTorid().trim().length() == 0) {
			} else {
				shared_audi_torid.setText("我的邀请码："+userBaseInfo.getAudiTorid());
			}
		}

		WebView webview = (WebView) findViewById(R.id.web_qrcode); // 显示二维码
		// JavaScript is enabled before loadUrl so that the page's scripts can run when it loads.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(ConfigUtil.WEB_URL+"/com/qrcode.jsp?id=" + id);
		
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		btn_share = (Button) findViewById(R.id.btn_share);
		// Each tap creates a new menu and stores it in menuWindow so that itemsOnClick can dismiss
		// it. itemsOnClick is a field initialised at construction, so it is already set when it is
		// passed here.
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化分享菜单
				menuWindow = new SharePopupMenu(SharedActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) SharedActivity.this.findViewById(R.id.btn_share), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
	}

	/**
	 * 图片分享点击事件
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The message is built before the tapped item is checked. For any id other than the
			// two share buttons nothing is sent, but the menu is still dismissed.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.helpapp.example/help/download.html";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "这么好的软件，我都不好意思不分享了！";
			msg.description = "我是分享";

			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "helpapp" followed by the current millisecond count, so two
			// taps in different milliseconds get different tags.
			req.transaction = buildTransaction("helpapp");
			req.message = msg;

			switch (v.getId()) {
			case R.id.btn_weixin:
				// WXSceneSession targets a single chat, while WXSceneTimeline below posts to the
				// user's timeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				break;
			case R.id.btn_wxpengyouquan:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
				break;
			default:
				break;
			}
			// 隐藏弹出菜单
			menuWindow.dismiss();
		}
	};

	/**
	 * A null type yields only the millisecond count, e.g. the digits of currentTimeMillis with no
	 * prefix.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
