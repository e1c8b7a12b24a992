/*
 * Lazily created holder of the logged-in user. LoginFlow sets it on success, and MCApi reads it
 * for paying and anti-addiction. Null means nobody has logged in.
 */
package com.weldatra.paysdk.bean;

import android.os.Handler;

import com.weldatra.open.GPUserResult;

/**
 * SDK状态：登录回调的Handler和当前登录的账号
 */
public class SdkManager {
	private static SdkManager instance;
	private Handler handler;
	private GPUserResult user;

	public static SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public GPUserResult getUser() {
		return user;
	}

	public void setUser(GPUserResult user) {
		this.user = user;
	}
}
