package com.alsara.util;

public class StringUtils {

	/**
	 * 文字有内容（不为 null 也不全是空白）时返回 true。
	 */
	public static boolean isNotEmpty(String text) {
		// trim() removes only characters up to U+0020, so a full-width space counts as content.
		return text != null && text.trim().length() != 0;
	}
}
