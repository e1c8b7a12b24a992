/*
 * Callbacks a payment flow uses to report outcomes per callback id.
 */
package com.tallavex.raiders;

public interface PayCallBack {
    void paySuccess(String info,int callBackId);
    void payCancel(int callBackId);
    void payFailed(String info,int callBackId);
}
