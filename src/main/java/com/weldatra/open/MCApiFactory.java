/*
 * Hands out one MCApi, created on first use, and reads manifest meta-data through LoginUtils.
 */
package com.weldatra.open;

import android.content.Context;

import com.tallavex.raiders.LoginUtils;

public class MCApiFactory {
	private static MCApi mcApi;

	public static MCApi getMCApi() {
		if (mcApi == null) {
			mcApi = new MCApi();
		}
		return mcApi;
	}

	public static String getAppMetaData(Context context, String key) {
		return LoginUtils.getAppMetaData(context, key);
	}
}
