package com.weldatra.paysdk.callback;

/**
 * 回调接口
 */
public interface Callback {
}
