/*
 * Finds a layout id by name in this package; 0 means none exists.
 */
package com.melvolin.til;

import android.content.Context;

public class ResourceIdUtils {
	// 按名字取本应用的布局 id
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
