/*
 * Null-safe object equality, and boxing of primitive long and int arrays into wrapper arrays.
 */
package com.ixralin.java.Util;

/**
 * 对象工具类
 */
public class ObjectUtils {

	/**
	 * 两者都为null或equals时返回true
	 */
	public static boolean isEquals(Object actual, Object expected) {
		// The identity check covers two nulls and the same instance; otherwise equals decides, so
		// a null actual with a non-null expected gives false.
		return actual == expected || (actual != null && actual.equals(expected));
	}

	/**
	 * long数组转为Long数组
	 */
	public static Long[] transformLongArray(long[] source) {
		// An empty source yields an empty array.
		Long[] destin = new Long[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}

	/**
	 * int数组转为Integer数组
	 */
	public static Integer[] transformIntArray(int[] source) {
		Integer[] destin = new Integer[source.length];
		for (int i = 0; i < source.length; i++) {
			destin[i] = source[i];
		}
		return destin;
	}
}
