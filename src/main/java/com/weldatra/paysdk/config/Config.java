/*
 * Process-wide mutable statics: a session token (null at start) and a pending count (zero at
 * start).
 */
package com.weldatra.paysdk.config;

public class Config {
    public static String sessionToken = null;
    public static int pendingCount = 0;
}
