package com.tencent.android.tpush;

/** Stand-in for the XG push SDK's callback deciding how an arriving message is shown. */
public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction xGNotifaction);
}
