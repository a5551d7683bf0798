/*
 * Fills a new bean from a JSON object by reflection. For each key that is non-empty and not null,
 * it looks through the public methods for one-argument setters named "set" plus the key with its
 * first letter upper-cased, and passes the value as a String or an int according to the parameter
 * type. Keys with no such setter, or whose setter takes another type, are skipped.
 */
package com.alsara.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * JSON 与 bean 的转换
 */
public class JsonUtil {

	/**
	 * 新建 cls 的 bean，每个键通过同名属性的 setter 赋值（String 或 int）；没有该属性的键跳过。
	 */
	public static Object jsonToBean(JSONObject json, Class<?> cls) throws JSONException {
		try {
			// Needs a no-argument constructor; reflection failures come out as
			// IllegalStateException.
			Object bean = cls.getDeclaredConstructor().newInstance();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.length() == 0 || json.isNull(key)) {
					continue;
				}
				// Key "userName" maps to "setUserName".
				String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
				// Each matching overload runs, so a class with both a String and an int setter of
				// that name gets both calls.
				for (Method method : cls.getMethods()) {
					if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) {
						continue;
					}
					Class<?> type = method.getParameterTypes()[0];
					if (type == String.class) {
						method.invoke(bean, json.getString(key));
					} else if (type == int.class) {
						// getInt also takes numeric strings such as "12"; a non-numeric value
						// throws JSONException out of this method.
						method.invoke(bean, json.getInt(key));
					}
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
