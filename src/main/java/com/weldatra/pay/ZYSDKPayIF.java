/*
 * Callback through which a purchase reports its outcome as a single string.
 */
package com.weldatra.pay;

public interface ZYSDKPayIF {
    void onPayResult(String result);
}
