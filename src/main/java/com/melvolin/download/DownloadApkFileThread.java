/*
 * Downloads the APK for a DownloadInfo's AppInfo on its own thread and reports only through that
 * DownloadInfo's Handler, whose looper then does the UI work. Bytes go to a .tmp file beside the
 * final packageName_ver.apk path from DownloadUtils and are renamed into place only once complete.
 * Any failure, such as a non-200 status, a read error, a short body or a failed rename, deletes
 * the .tmp file and sends MSG_FAIL.
 */
package com.melvolin.download;

import android.content.Context;
import android.os.Handler;

import com.melvolin.object.AppInfo;
import com.melvolin.object.DownloadInfo;
import com.melvolin.til.DownloadUtils;
import com.melvolin.til.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载 APK：先写入临时文件，下载完整后才改名为 APK 路径，进度、完成和失败都发给 DownloadInfo 的 handler
 */
public class DownloadApkFileThread extends Thread {

	public static final String TAG = "DownloadApkFileThread";
	/**
	 * MSG_PROGRESS carries the percent in arg1; MSG_COMPLETE carries the APK path in obj.
	 */
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_COMPLETE = 2;
	public static final int MSG_FAIL = 3;

	private Context mContext;
	private DownloadInfo mDownloadInfo;

	public DownloadApkFileThread(Context context, DownloadInfo downloadInfo) {
		mContext = context;
		mDownloadInfo = downloadInfo;
	}

	@Override
	public void run() {
		Handler handler = mDownloadInfo.getHandler();
		AppInfo appInfo = mDownloadInfo.getAppInfo();
		String apkPath = DownloadUtils.getInstance(mContext).getApkDownloadFilePath(appInfo.getPackageName(), appInfo.getVer());
		File tmpFile = new File(apkPath + ".tmp");
		try {
			tmpFile.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(appInfo.getUrl()).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			long done = 0;
			int percent = -1;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmpFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
					done += count;
					// A length of -1 (unknown) keeps progress at 0. Example: 8192 of 65536 bytes
					// gives 819200 / 65536 = 12.
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			} finally {
				is.close();
				os.close();
			}
			// && binds before ||, so the length check applies only when the length is known, and
			// renameTo runs only if that check passes.
			if (total > 0 && done != total || !tmpFile.renameTo(new File(apkPath))) {
				throw new IOException("incomplete download");
			}
			handler.obtainMessage(MSG_COMPLETE, apkPath).sendToTarget();
		} catch (Exception e) {
			Logger.dd(TAG, "download failed: " + e);
			tmpFile.delete();
			handler.obtainMessage(MSG_FAIL).sendToTarget();
		}
	}
}
