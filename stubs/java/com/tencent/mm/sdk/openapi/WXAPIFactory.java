package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's API factory. The chat app is absent: sign-in and share requests
 * are recorded in SENT and get no answer. A pay request is recorded and opens the app's
 * wxapi.WXPayEntryActivity, whose handleIntent answers a pay response: errCode 0 when a test set
 * pay to true, else -2 (user cancelled).
 */
public class WXAPIFactory {
	private static final String EXTRA_PAY = "wxapi_standin_pay";

	/** Requests sent, oldest first. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();
	/** Set by tests: pay requests succeed. */
	public static boolean pay = false;
	/** The outcome of the pay request sent last, answered once; an intent from elsewhere can't set it. */
	private static boolean paid;

	/**
	 * appId and checkSignature are ignored here and below; the WeChat SDK uses them for requests
	 * and signature checks.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			SENT.add(req);
			if (req instanceof PayReq) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				paid = pay;
				intent.putExtra(EXTRA_PAY, true);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_PAY)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = paid ? 0 : -2;
			paid = false;
			handler.onResp(resp);
			return true;
		}
	}
}
