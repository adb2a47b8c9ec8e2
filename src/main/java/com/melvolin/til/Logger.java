/*
 * Debug logging that is dropped unless Config reports logging on.
 */
package com.melvolin.til;

import android.util.Log;

public class Logger {
	public static void dd(String tag, String msg) {
		if (Config.getInstance().isOpenLog()) {
			Log.d(tag, msg);
		}
	}
}
