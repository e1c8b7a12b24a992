/*
 * Holds the single pay implementation that pay2 uses; it is null until setOnPayCall runs.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.ZYSDKIF;

public class MCPayModel {
	private static ZYSDKIF onPayCall;

	public static void setOnPayCall(ZYSDKIF payCall) {
		onPayCall = payCall;
	}

	public static ZYSDKIF getOnPayCall() {
		return onPayCall;
	}
}
