/*
 * Builds the icon cache path once, at class load, from external storage.
 */
package com.melvolin.constant;

import android.os.Environment;

public class Constants {
	// 推送应用图标的缓存目录
	public static final String APP_ICONS_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/" + FileConstants.FILE_ROOT + "/icons";
}
