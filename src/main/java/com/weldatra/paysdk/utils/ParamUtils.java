/*
 * Builds a form body from a map, in the map's iteration order.
 */
package com.weldatra.paysdk.utils;

import android.net.Uri;

import java.util.Map;

public class ParamUtils {
	/**
	 * 编码成表单请求体 a=1&b=2，空值编码为空串
	 */
	public static String encode(Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Uri.encode escapes each part, so a value of a b becomes a%20b.
			body.append(Uri.encode(entry.getKey())).append('=')
					.append(entry.getValue() == null ? "" : Uri.encode(entry.getValue()));
		}
		return body.toString();
	}
}
