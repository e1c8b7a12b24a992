/*
 * Payment entry contract: start a purchase for a user and product, and report the outcome to the
 * given ZYSDKPayIF.
 */
package com.weldatra;

import android.content.Context;

import com.weldatra.pay.ZYSDKPayIF;

public interface ZYSDKIF {
	void startPay(Context context,String extend,String userId,String price,String propsInfo,String gameId,String appId,ZYSDKPayIF callback);
}
