/*
 * Holds the SDK version and the server base address, which a system property overrides as the
 * tests do.
 */
package com.weldatra.paysdk.utils;

public class Constants {
	public static final String SDK_VERSION = "1.0.0";

	/**
	 * SDK服务器地址，可由系统属性 weldatra.sdk.server 指定
	 */
	public static String sdkServer() {
		return System.getProperty("weldatra.sdk.server", "http://203.0.113.10");
	}
}
