/*
 * Builds and posts push notifications for an app entry, each using a custom RemoteViews layout.
 * showNotification hands an AppInfo and a click Intent to ShowPushTask, which picks a layout on a
 * background thread: "download" entries get a title, content and an icon bitmap, and other types
 * get a plain layout. Back on the main thread the task cancels any notification with the app's id
 * and posts a new one, whose tap target comes from clickPushNotifyListener. A single lazily
 * created instance keeps the first Context it was given.
 */
package com.melvolin.til;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.kx.kxxl.R;
import com.melvolin.constant.Constants;
import com.melvolin.object.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * @Description:NotificationManager的工具类
 */
public class NotiUitl {

	private Context mContext;
	private static final String TAG = "NotiUitl";
	private static NotiUitl mInstance;

	private NotiUitl(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static NotiUitl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotiUitl(context);
		} 
		return mInstance;
	}
	public void showNotification(AppInfo app, Intent intent)
	{
		new ShowPushTask().execute(app, intent);
	}
	/**
	 * 创建一个新的通知
	 * @param app AppInfo对像
	 * @param icon 通知栏小图标
	 * @param view RemoteViews对像（通知栏内的自定义视图）
	 * @param intent Intent对像
	 */
	public void createNoti(AppInfo app, int icon, RemoteViews view, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app name is used as the ticker text, and the timestamp is the current time.
		Notification notification = new Notification(icon, app.getName(), System.currentTimeMillis());
		notification.contentView = view;
		notification.contentIntent = clickPushNotifyListener(app, intent);
		// The app id serves as the notification id, so posting again for the same app replaces its
		// notification.
		notificationManager.notify(app.getId(), notification);
	}
	/**
	 * 创建/更新一个新的通知
	 * @param app AppInfo对像
	 * @param notificationID 通知id
	 * @param icon 通知栏小图标
	 * @param view RemoteViews对像（通知栏内的自定义视图）
	 * @param intent PendingIntent对像
	 */
	public void createNoti(AppInfo app, int notificationID, int icon, RemoteViews view, PendingIntent intent)
	{
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, app.getName(), System.currentTimeMillis());
		notification.contentView = view;
		notification.contentIntent = intent;
		notificationManager.notify(notificationID, notification);
	}
	/**
	 * 取消一个已有的通知
	 * @param notificationID 通知id
	 */
	public void cancelOldNoti(int notificationID)
	{
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationID);	
	}
	/**
	 * Returns the app icon, or null when it can be neither decoded from the cache nor downloaded.
	 * The cache file is named after the app id inside APP_ICONS_PATH.
	 */
	public Bitmap showBitmap(AppInfo appInfo)
	{
		Bitmap appIconBitmap =null;
		File appIconDir = new File(Constants.APP_ICONS_PATH);
		if(!appIconDir.exists())
		{
			appIconDir.mkdirs();
		}
		// 先读取本地缓存的图标，没有再从网络下载
		File imageFile =null;
		// Only "download" entries get a cache file; for other types imageFile stays null and
		// nothing is read from disk.
		if(appInfo.getType().equals("download"))
		{
			 imageFile = new File(appIconDir,appInfo.getId()+"");
		}
        if(imageFile != null)
        {
        	appIconBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        }
        // On a cache miss or an undecodable file, the image is streamed from its URL into the
        // cache file and then decoded from there, so the next call is served from disk.
        if(appIconBitmap == null)
        {
			InputStream inputStream =null;
			try
			{
				if(appInfo.getType().equals("download"))
				{
					inputStream = new URL(appInfo.getImgurl()).openStream();
				}
			    OutputStream outputStream =  new FileOutputStream(imageFile);
			    FileUtils.copyStream(inputStream, outputStream);
			    appIconBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			}catch(Exception ex)
			{
				ex.printStackTrace();
				appIconBitmap =null;
			}	
        }
		return appIconBitmap;
	}
	private RemoteViews showImageAndTextPushNotify(AppInfo appInfo) {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.customer_notitfication_layout_two);
		remoteViews.setTextViewText(R.id.title, appInfo.getName());
		remoteViews.setTextViewText(R.id.text, appInfo.getContent());
		Bitmap appIconBitmap = showBitmap(appInfo);
		if(appIconBitmap == null)
		{
			remoteViews.setImageViewResource(R.id.icon, R.drawable.default_notification_app_icon);
		}else
		{
			remoteViews.setImageViewBitmap(R.id.icon, appIconBitmap);
		}
		return remoteViews;
	}

	private RemoteViews showTextPushNotify(AppInfo app) {
		// The layout is found by name at run time, and no text is set on it.
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), ResourceIdUtils.getResourceId(mContext, "customer_notitfication_layout"));
		return remoteViews;
	}

	private PendingIntent clickPushNotifyListener(AppInfo appInfo, Intent intent) {
		PendingIntent pendingIntent =null;
		Logger.dd(TAG, "PendingIntent----->clickPushNotifyListener");
		// The app id is the request code, so each app gets its own PendingIntent. "download" taps
		// start a service once, while other types open an activity.
		if (appInfo.getType().equals("download")) {
			pendingIntent = PendingIntent.getService(mContext, appInfo.getId(), intent, PendingIntent.FLAG_ONE_SHOT);
		} else {
			pendingIntent = PendingIntent.getActivity(mContext, appInfo.getId(), intent, 0);
		}
		return pendingIntent;
	}
	class ShowPushTask extends AsyncTask<Object, Void, RemoteViews>
	{
		/**
		 * These fields are written in doInBackground and read in onPostExecute, which AsyncTask
		 * runs afterwards on the main thread.
		 */
		private AppInfo appInfo;
		private Intent clickIntent;

		@Override
		protected RemoteViews doInBackground(Object... params) {
			RemoteViews remoteView = null;
			// The params must arrive as AppInfo then Intent, the order showNotification passes
			// them in.
			appInfo = (AppInfo) params[0];
			clickIntent = (Intent) params[1];
			if (appInfo.getType().equals("download")) {
				remoteView = showImageAndTextPushNotify(appInfo);
			} else {
				remoteView = showTextPushNotify(appInfo);
			}
			return remoteView;
		}

		@Override
		protected void onPostExecute(RemoteViews result) {
			super.onPostExecute(result);
			if (result == null) {
				Logger.dd(TAG, "ShowPushTask onPostExecute result == null");
			} else {
				// Any earlier notification with this id is removed before the new one is posted.
				cancelOldNoti(appInfo.getId());
				createNoti(appInfo, R.drawable.default_notification_app_icon, result, clickIntent);
			}
		}
	}
}
