/*
 * Reports a view together with its new visibility as a boolean.
 */
package com.weldatra.paysdk.callback;

import android.view.View;

public interface OnVisibilityListener {
    void onVisibilityChanged(View view, boolean visible);
}
