/*
 * Builds a one-line XML request that carries the function name as an attribute and every parameter
 * as an attribute of a single item element.
 */
package com.ixralin.java.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成发往服务器的请求体：
 * <?xml version="1.0" encoding="UTF-8"?><request funcName="功能名"><item 键="值" .../></request>
 */
public class XMLProduct {

	public static String packageParmasData(String funcName, HashMap<String, Object> params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request funcName=\"");
		// String.valueOf turns a null function name into the text "null".
		xml.append(escape(String.valueOf(funcName))).append("\"><item");
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Keys are written as given and only values are escaped. The HashMap's iteration
				// order decides the attribute order.
				xml.append(' ').append(entry.getKey()).append("=\"")
						.append(escape(String.valueOf(entry.getValue()))).append('"');
			}
		}
		return xml.append("/></request>").toString();
	}

	public static String escape(String value) {
		// The ampersand must be replaced first, or the ampersands of the other entities would be
		// escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
