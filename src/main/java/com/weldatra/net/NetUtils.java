/*
 * Sends form-encoded POST requests with HttpURLConnection and returns the raw response stream. Any
 * failure comes back as null instead of an exception. Network availability is delegated to
 * UpdateManager.
 */
package com.weldatra.net;

import android.content.Context;

import com.tallavex.raiders.UpdateManager;
import com.weldatra.paysdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
	private static NetUtils instance;

	public static NetUtils getInstance() {
		if (instance == null) {
			instance = new NetUtils();
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		return UpdateManager.checkNet(context);
	}

	/**
	 * 以表单POST请求，返回应答的流；请求失败返回null
	 */
	public InputStream post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(UpdateManager.HTTP_TimeOut);
			conn.setReadTimeout(UpdateManager.HTTP_TimeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// The caller owns this stream and must close it, as StreamUtils.readAll does; an error
			// status of 400 or more makes this call throw, so it also ends in the null return.
			return conn.getInputStream();
		} catch (IOException e) {
			Logger.warn("NetUtils", "post " + url + " failed: " + e);
			return null;
		}
	}
}
