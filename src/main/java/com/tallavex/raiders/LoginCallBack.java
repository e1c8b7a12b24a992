/*
 * Receives a successful login's info, its token and the Lua callback id.
 */
package com.tallavex.raiders;

public interface LoginCallBack {
    void LoginSuccess(String info,int callBackId,String token);
}
