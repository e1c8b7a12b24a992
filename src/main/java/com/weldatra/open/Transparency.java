/*
 * Singleton that starts the SDK login flow, keeping the Handler that receives login results and
 * sharing it with SdkManager.
 */
package com.weldatra.open;

import android.content.Context;
import android.os.Handler;

import com.weldatra.paysdk.activity.LoginFlow;
import com.weldatra.paysdk.bean.SdkManager;
import com.weldatra.paysdk.utils.Logger;

public class Transparency {
	private static final String TAG = "Transparency";
	private Handler mHandler;
	Context mContext;
	private static Transparency instance;
	private LoginFlow loginActivity;

	/**
	 * 单例模式
	 */
	public static Transparency getTrans() {
		if (instance == null) {
			instance = new Transparency();
		}
		return instance;
	}

	public void startlogin(Context mContext, Handler mHandler) {
		if (mContext == null) {
			Logger.warn(TAG, "fun#startlogin context is null");
			return;
		}
		// A null handler keeps the one from an earlier call, so later calls may omit it once a
		// handler has been supplied.
		if (mHandler != null) {
			this.mHandler = mHandler;
		}

		SdkManager.getInstance().setHandler(this.mHandler);
		this.mContext = mContext;

		// Any earlier LoginFlow is dismissed before a new one starts, so only one login flow is
		// shown at a time.
		if (loginActivity == null) {
			Logger.info(TAG, "first start");
		} else {
			loginActivity.dismiss();
		}
		loginActivity = new LoginFlow(mContext, this.mHandler);
		loginActivity.start();
	}

}
