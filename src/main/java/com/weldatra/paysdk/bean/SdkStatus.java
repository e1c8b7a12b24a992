/*
 * Static flags that LoginFlow and MCApi set after a login or an anti-addiction check.
 */
package com.weldatra.paysdk.bean;

public class SdkStatus {
	/** 登录的账号受防沉迷限制 */
	public static boolean antiAddictionEnabled = false;
	/** 防沉迷服务器连不上 */
	public static boolean offline = false;
}
