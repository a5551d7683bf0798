/*
 * WeChat payment settings: the app id used to create the API, plus the merchant number, key and
 * secret.
 */
package com.alsara.wxapi;

public class Constants {
	public static final String API_KEY = "YOUR_API_KEY"; // KEY
	public static final String APP_ID = "YOUR_APP_ID"; //APPID
	public static final String MCH_ID = "YOUR_MCH_ID"; //商户号
	public static final String SECRET = "YOUR_APP_SECRET";
}
