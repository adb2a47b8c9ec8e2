/*
 * Handles a tap on a promotion notification. It reads the AppInfo carried under "bundle_app_info"
 * and clears that notification. It then either installs an APK already saved for that package and
 * version, or starts a background thread to fetch it. The service does no lasting work itself: it
 * stops right after dispatching, so the download thread outlives it within the process.
 */
package com.melvolin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melvolin.download.DownloadApkFileThread;
import com.melvolin.object.AppInfo;
import com.melvolin.object.DownloadInfo;
import com.melvolin.object.JpPackageInfo;
import com.melvolin.til.AppInfoUtils;
import com.melvolin.til.DownloadUtils;
import com.melvolin.til.Logger;
import com.melvolin.til.NotiUitl;

public class DownloadApkService extends Service {

	public static final String TAG = "DownloadApkService";

	private AppInfo appInfo = null;
	
	@Override
    public void onCreate() {
        super.onCreate();
        Logger.dd(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.dd(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

	@Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.dd(TAG, "onStartCommand");
        // Overwritten on every start; an intent without this extra skips straight to stopSelf.
        appInfo = (AppInfo) intent.getSerializableExtra("bundle_app_info");
        // 点击通知后 判断是否展示
        if (appInfo != null){
        	// 点击后 取消消息通知
        	NotiUitl.getInstance(getApplicationContext()).cancelOldNoti(appInfo.getId());
        	// The path is keyed by package name and version, so an APK saved for version 3 is not
        	// reused when the notification offers version 4.
        	String apkPath = DownloadUtils.getInstance(this).getApkDownloadFilePath(appInfo.getPackageName(),appInfo.getVer());
        	Logger.dd(TAG, "apk imgurl："+ appInfo.getImgurl());
        	Logger.dd(TAG, "apkPath："+ apkPath);
        	boolean isExist = AppInfoUtils.fileIsExists(apkPath);
        	Logger.dd(TAG, "是否存在?"+ isExist);
        	if(isExist){
        		// 下载过了 就直接弹出来安装
	        	Log.d(TAG, "[就是我要的] 用户安装");
	    		JpPackageInfo pInfo = new JpPackageInfo(appInfo.getPackageName(), appInfo.getVer());
	    		AppInfoUtils.installApp(this,apkPath,pInfo);       	        	
	        }else{
	        	// 没下载 就去下载 然后 切切换到后台下载
	        	Log.d(TAG, "[就是我要的] 用户下载");
	        	int downloadingNotifyID = DownloadUtils.getInstance(this).generateDownladNotifyId();
	    		// The new notify ID and the AppInfo go into the handler that DownloadInfo wraps,
	    		// and the thread receives both through downloadInfo.
	    		DownloadInfo downloadInfo = new DownloadInfo(new DownloadUtils.MyNotifyDownloadHandler(appInfo, downloadingNotifyID, null), appInfo);
	            DownloadApkFileThread downloadApkFileThread=new DownloadApkFileThread(this, downloadInfo);
	            downloadApkFileThread.start();	        		        	
	        }
        }
        // Called on every path, even when nothing was dispatched; with START_NOT_STICKY the system
        // does not recreate the service after its process is killed.
        this.stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
		return null;
    }
}
