/*
 * Single callback that receives a reason string when text changes.
 */
package com.weldatra.paysdk.callback;

public interface OnTextListener {
    void onTextChanged(String reason);
}
