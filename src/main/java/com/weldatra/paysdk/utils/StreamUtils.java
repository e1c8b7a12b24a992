/*
 * Drains a stream into a byte array in 4096-byte chunks. A null stream, which NetUtils.post
 * returns on failure, gives an empty array, and callers turn that into an empty string.
 */
package com.weldatra.paysdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * 读完并关闭流；流为空或读取出错时返回已读到的内容
	 */
	public static byte[] readAll(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			Logger.warn("StreamUtils", e.toString());
		}
		return out.toByteArray();
	}
}
