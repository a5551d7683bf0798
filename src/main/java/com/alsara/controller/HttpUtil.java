/*
 * Posts a bean to the server as a JSON object and returns the reply text, or parses a JSON array
 * reply into HelpMe beans. toJson builds the body by reflection from the bean's getter and setter
 * pairs, getHttpJsonString sends it and reads the answer, and getHttpJsonList parses that answer.
 * Network and parse failures come back as null, while reflection failures are thrown.
 */
package com.alsara.controller;

import com.alsara.model.HelpMe;
import com.alsara.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 与后台通信：把 bean 以 JSON 对象 POST 过去，返回应答的文字
 */
public class HttpUtil {

	/**
	 * POST bean（按属性名，null 的不发，UTF-8），返回应答文字；连不上或出错时为 null
	 */
	public static String getHttpJsonString(String url, Object bean) {
		try {
			byte[] body = toJson(bean).toString().getBytes(StandardCharsets.UTF_8);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A timeout throws IOException, which is caught below, so a slow server yields null
			// after 10 s spent connecting or 30 s of silence during a read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					text.write(buffer, 0, n);
				}
				// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
				// across two 4096-byte reads still comes out whole.
				return text.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 同样的请求，应答的数组读成 HelpMe 列表；没有数组时为 null
	 */
	public static List<HelpMe> getHttpJsonList(String url, HelpMe helpMe) {
		String result = getHttpJsonString(url, helpMe);
		// A reply that is a JSON object rather than an array throws JSONException below and also
		// yields null.
		if (result == null || result.trim().length() == 0 || "null".equals(result)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(result);
			List<HelpMe> list = new ArrayList<HelpMe>();
			for (int i = 0; i < array.length(); i++) {
				list.add((HelpMe) JsonUtil.jsonToBean(array.getJSONObject(i), HelpMe.class));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * bean 的每个属性（有 getX 和 setX）作为 x，null 的不放
	 */
	private static JSONObject toJson(Object bean) {
		JSONObject json = new JSONObject();
		try {
			for (Method method : bean.getClass().getMethods()) {
				String name = method.getName();
				// Skips a bare "get" and any getter that takes arguments.
				if (!name.startsWith("get") || name.length() == 3 || method.getParameterTypes().length != 0) {
					continue;
				}
				try {
					// 只要有 setter 的属性（跳过 getClass、Parcelable.getStability 之类）
					bean.getClass().getMethod("set" + name.substring(3), method.getReturnType());
				} catch (NoSuchMethodException e) {
					continue;
				}
				Object value = method.invoke(bean);
				if (value != null) {
					// getHelpMeType becomes the key "helpMeType", and getS4 becomes "s4".
					json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), value);
				}
			}
		} catch (ReflectiveOperationException | JSONException e) {
			// The IOException handler in getHttpJsonString does not catch this, so it reaches that
			// method's caller.
			throw new IllegalStateException(e);
		}
		return json;
	}
}
