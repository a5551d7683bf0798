/*
 * Holds the app-wide session data (token, location, user info) in one Application object, which
 * screens reach through the static reference or by casting getApplicationContext(). onCreate
 * starts the Baidu map SDK and, in the main process only, registers a push callback that stores
 * each incoming message before showing it. It then publishes the instance statically and installs
 * the crash handler.
 */
package com.alsara.activity.util;

import android.app.ActivityManager;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.alsara.controller.xg.NotificationService;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import java.util.List;

public class ApplicationUtil extends Application {
	/**
	 * Assigned only at the end of onCreate, so it and getApplication() return null before that
	 * point.
	 */
	public static ApplicationUtil mMainContext;
	private String token;
	private UserLocation  userLocation;
	private UserBaseInfo userBaseInfo;
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public UserLocation getUserLocation() {
		return userLocation;
	}
	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
	}
	public UserBaseInfo getUserBaseInfo() {
		return userBaseInfo;
	}
	public void setUserBaseInfo(UserBaseInfo userBaseInfo) {
		this.userBaseInfo = userBaseInfo;
	}
	
    /**
     * True only when some running process has both this process's pid and a name equal to the
     * package name; a process started under another name, such as "package:suffix", gets false.
     */
    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);//百度地图sdk的初始化
		//当前是主进程
		if(isMainProcess()){
			//应用启动 注册信鸽推送的消息
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
				//确认通知消息的处理方式
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    String title = xGNotifaction.getTitle();//标题
                    String content = xGNotifaction.getContent();//内容
                    String customContent = xGNotifaction.getCustomContent();//自定义内容
                    // Keeps the message for the system-message list, then shows the notification
                    // as delivered.
                    NotificationService.getInstance(ApplicationUtil.this).save(title, content, customContent);
                    xGNotifaction.doNotify();//处理信鸽推送的消息
                }
            });
		}
		// Set after the push registration, so code running during the SDK or push calls above
		// cannot read it yet.
		mMainContext = this;
		//主要用来捕捉程序的异常
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	public static ApplicationUtil getApplication(){
		return mMainContext;
	}
}
