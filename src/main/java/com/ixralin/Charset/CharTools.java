/*
 * Static helpers for UTF-8 URL encoding and decoding, a memcpy-style byte copy, and uppercase hex
 * rendering of digest bytes.
 */
package com.ixralin.Charset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符与字节工具
 */
public class CharTools {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * 按UTF-8做URL编码（设备名发往服务器前使用）
	 */
	public static String Utf8URLencode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so in practice this fallback never returns the
			// unencoded text.
			return text;
		}
	}

	/**
	 * Utf8URLencode的逆操作（服务器返回的名字）
	 */
	public static String Utf8URLdecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			// 不是合法的URL编码时原样返回
			return text;
		}
	}

	/**
	 * 同C的memcpy：把src从srcPos起的len个字节复制到dst的dstPos处
	 */
	public static void Memcpy(byte[] dst, byte[] src, int dstPos, int srcPos, int len) {
		// The argument order differs from System.arraycopy: destination array first, then source
		// array, then destination offset before source offset.
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/**
	 * MD5字节转十六进制字符串（大写，与MD5类一致）
	 */
	public static String md5BytesToString(byte[] bytes) {
		// Capacity is two characters per byte, so the builder never has to grow.
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first. The mask after the shift drops the
			// sign extension, so byte 0xA5 (-91) shifts to -6, masks to 10, and yields "A5".
			builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return builder.toString();
	}
}
