/*
 * Null-tolerant string checks: emptiness, and equality in which two nulls count as equal.
 */
package com.ixralin.Charset;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null或长度为0时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 两者都为null或内容相同时返回true
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}
}
