/*
 * One row of the history table, as HistoryDatabase reads it.
 */
package com.weldatra.paysdk.db;

/**
 * 记住的账号：number 账号，remark 密码
 */
public class HistoryRecord {
	public String number;
	public String remark;
}
