/*
 * Receives each login result; MCApi.startlogin calls it on the main thread.
 */
package com.weldatra.open;

/**
 * 登录结果回调
 */
public interface IGPUserObsv {
	void onFinish(GPUserResult result);
}
