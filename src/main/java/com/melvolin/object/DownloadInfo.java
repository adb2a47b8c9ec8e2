/*
 * Pairs the Handler that receives DownloadApkFileThread's progress, complete and fail messages
 * with the AppInfo being downloaded.
 */
package com.melvolin.object;

import android.os.Handler;

public class DownloadInfo {
	private Handler handler;
	private AppInfo appInfo;

	public DownloadInfo(Handler handler, AppInfo appInfo) {
		this.handler = handler;
		this.appInfo = appInfo;
	}

	public Handler getHandler() {
		return handler;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}
}
