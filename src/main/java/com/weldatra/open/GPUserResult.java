/*
 * Holds one login outcome: code 1 with the server's account number and token, or -1 with only the
 * typed account, as LoginFlow builds it.
 */
package com.weldatra.open;

/**
 * 登录结果：1 成功，-1 失败
 */
public class GPUserResult {
	private int mErrCode;
	private String accountNo;
	private String token;
	private String account;

	public GPUserResult(int mErrCode, String accountNo, String token, String account) {
		this.mErrCode = mErrCode;
		this.accountNo = accountNo;
		this.token = token;
		this.account = account;
	}

	public int getmErrCode() {
		return mErrCode;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}
}
