/*
 * Singleton that names where APKs are saved, hands out ids for download notifications and, through
 * MyNotifyDownloadHandler, turns DownloadApkFileThread's messages into notification updates and
 * the install step. The context kept by getInstance is static and read by every handler, so
 * getInstance must run before any handler receives its first message.
 */
package com.melvolin.til;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.kx.kxxl.R;
import com.melvolin.constant.FileConstants;
import com.melvolin.download.DownloadApkFileThread;
import com.melvolin.object.AppInfo;
import com.melvolin.object.JpPackageInfo;

public class DownloadUtils {

	private static DownloadUtils mInstance = null;
	private static Context mContext = null;
	// 下载通知的 id 取负数，不会与推送应用的 id 相同
	private static int mDownloadNotifyId = 0;

	public static DownloadUtils getInstance(Context context) {
		// Replaced on each call with the application context, so the static field never holds an
		// activity.
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			mInstance = new DownloadUtils();
		}
		return mInstance;
	}

	public String getApkDownloadFilePath(String packageName, int ver) {
		// Example: com.example.candy at version 3 gives <external
		// storage>/melvolin/com.example.candy_3.apk.
		return Environment.getExternalStorageDirectory().getPath() + "/" + FileConstants.FILE_ROOT
				+ "/" + packageName + "_" + ver + ".apk";
	}

	public synchronized int generateDownladNotifyId() {
		// Pre-decrement gives -1, then -2, -3 and so on; synchronized so two threads never get the
		// same id.
		return --mDownloadNotifyId;
	}

	/**
	 * 把下载线程的进度、完成和失败显示在通知栏，完成后弹出安装界面
	 */
	public static class MyNotifyDownloadHandler extends Handler {
		private AppInfo appInfo;
		private int notifyId;
		private PendingIntent pendingIntent;

		public MyNotifyDownloadHandler(AppInfo appInfo, int notifyId, PendingIntent pendingIntent) {
			this.appInfo = appInfo;
			this.notifyId = notifyId;
			this.pendingIntent = pendingIntent;
		}

		@Override
		public void handleMessage(Message msg) {
			NotiUitl notiUitl = NotiUitl.getInstance(mContext);
			switch (msg.what) {
			case DownloadApkFileThread.MSG_PROGRESS:
				showProgress(notiUitl, msg.arg1 + "%");
				break;
			case DownloadApkFileThread.MSG_COMPLETE:
				// Removes the progress notification before the installer opens; msg.obj is the
				// renamed APK path.
				notiUitl.cancelOldNoti(notifyId);
				AppInfoUtils.installApp(mContext, (String) msg.obj,
						new JpPackageInfo(appInfo.getPackageName(), appInfo.getVer()));
				break;
			case DownloadApkFileThread.MSG_FAIL:
				showProgress(notiUitl, "下载失败");
				break;
			}
		}

		private void showProgress(NotiUitl notiUitl, String text) {
			// The views are rebuilt for each update and passed with the same notifyId every time.
			RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.customer_notitfication_layout_two);
			views.setImageViewResource(R.id.icon, R.drawable.default_notification_app_icon);
			views.setTextViewText(R.id.title, appInfo.getName());
			views.setTextViewText(R.id.text, text);
			notiUitl.createNoti(appInfo, notifyId, R.drawable.default_notification_app_icon, views, pendingIntent);
		}
	}
}
