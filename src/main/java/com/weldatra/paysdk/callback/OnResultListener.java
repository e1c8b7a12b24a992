/*
 * Receives a result code, a reason, and whether it was shown.
 */
package com.weldatra.paysdk.callback;

public interface OnResultListener {
    void onResult(String code, String reason, boolean shown);
}
