/*
 * Finds an app resource id by type and name at run time; getIdentifier gives 0 when nothing
 * matches.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

public class ResourceUtils {
	/**
	 * 按类型和名称查找应用的资源id
	 */
	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
