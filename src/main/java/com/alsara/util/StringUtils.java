package com.alsara.util;

public class StringUtils {

	/**
	 * 注意：与名字相反，文字有内容（不为 null 也不全是空白）时返回 true，
	 * WithdrawActivity 的调用都是按这个意思写的。
	 */
	public static boolean isEmpty(String text) {
		return text != null && text.trim().length() != 0;
	}
}
