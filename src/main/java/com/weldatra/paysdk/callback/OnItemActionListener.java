/*
 * Callbacks for a submit with token and risk strings, and for per-item view actions.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

public interface OnItemActionListener {
    void onSubmit(String token, String s2, String challengeGameInfo, String challeng, String riskInfo);
    void onItemAction(View child, String params, ItemCallback callback);
}
