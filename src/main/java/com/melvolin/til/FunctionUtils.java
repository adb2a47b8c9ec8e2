/*
 * Turns a promotion payload, a JSON array whose first object describes an app, into an AppInfo and
 * shows it as a notification. When the item type is "download", the notification carries an intent
 * that starts DownloadApkService. showPushNotify shows it only when the payload's "key" matches
 * the host app's JPUSH_APPKEY meta-data; showPushNotifyFirst skips that check. hasInstalled
 * separately reports whether a package at a given version is already present, using a record file
 * or the package manager. All methods use the context most recently passed to getInstance.
 */
package com.melvolin.til;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.melvolin.constant.FileConstants;
import com.melvolin.object.AppInfo;
import com.melvolin.service.DownloadApkService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionUtils {

	public static final String TAG = "FunctionUtils";

	public static final String installedInfoFile = ".iidb";

	private static FunctionUtils mInstance = null;
	private static Context mContext = null;
	/**
	 * Initialized once, when the singleton is built; getInstance assigns mContext first, so the
	 * first call must pass a non-null context or this line throws.
	 */
	private String packageName = FunctionUtils.mContext.getPackageName();

	public static FunctionUtils getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new FunctionUtils();
		}
		return mInstance;
	}

	private FunctionUtils() {
	}

	/**
	 * 展示推送广告
	 * 
	 * @param promAppInfostr
	 * @throws JSONException
	 */
	public void showPushNotify(String promAppInfostr) throws JSONException {

		JSONArray jsonList = new JSONArray(promAppInfostr);// 解析整个json字符串
		// Only the first element is read; an empty array makes getJSONObject throw JSONException
		// to the caller. Absent keys keep the defaults below, "" or 0.
		JSONObject newObject = jsonList.getJSONObject(0);
		String name = "";
		String content = "";
		String url = "";
		String imgurl = "";
		String type = "";
		String packageName = "";
		String pushCode = "";
		int id = 0;
		int ver = 0;
		String appid = "";
		AppInfo appInfo = new AppInfo();
		if (newObject.has("pushCode")) {
			pushCode = newObject.getString("pushCode");
		}
		if (newObject.has("name")) {
			name = newObject.getString("name");
		}
		if (newObject.has("id")) {
			id = newObject.getInt("id");
		}
		if (newObject.has("content")) {
			content = newObject.getString("content");
		}
		if (newObject.has("url")) {
			url = newObject.getString("url");
		}
		if (newObject.has("imgurl")) {
			imgurl = newObject.getString("imgurl");
		}
		if (newObject.has("type")) {
			type = newObject.getString("type");
		}
		if (newObject.has("key")) {
			// The payload's "key" is only compared with the host's app key further down; it is not
			// stored in AppInfo.
			appid = newObject.getString("key");
		}
		if (newObject.has("packageName")) {
			packageName = newObject.getString("packageName");
		}
		if (newObject.has("ver")) {
			ver = newObject.getInt("ver");
		}

		appInfo.setId(id);
		appInfo.setName(name);
		appInfo.setPushCode(pushCode);
		appInfo.setContent(content);
		appInfo.setUrl(url);
		appInfo.setImgurl(imgurl);
		appInfo.setType(type);
		appInfo.setPackageName(packageName);
		appInfo.setVer(ver);
		Log.d(TAG, "name--- " + appInfo.getName());

		// 判断推送应用的appid与当前应用的appid是否一致
		//获取当前应用appid
		String appidkey = appid;
		try {	//通过pageName获取到包的管理者
		ApplicationInfo appInfo2 = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
				//获取包properties中指定的value值
			appidkey = appInfo2.metaData.get("JPUSH_APPKEY").toString();
		} catch (Exception e) {	
			e.printStackTrace();
		}		
	    //判断新在一致则展示通知栏
		if(appidkey.equals(appid)){
			NotiUitl.getInstance(mContext).showNotification(appInfo, clickPromAppInfoListener(appInfo));
		}
	}
	/**
	 * 展示推送广告 无需验证的appid
	 * 
	 * @param promAppInfostr
	 * @throws JSONException
	 */
	public void showPushNotifyFirst(String promAppInfostr) throws JSONException {

		JSONArray jsonList = new JSONArray(promAppInfostr);// 解析整个json字符串
		JSONObject newObject = jsonList.getJSONObject(0);
		String name = "";
		String content = "";
		String url = "";
		String imgurl = "";
		String type = "";
		String packageName = "";
		String pushCode = "";
		int id = 0;
		int ver = 0;
		AppInfo appInfo = new AppInfo();
		if (newObject.has("pushCode")) {
			pushCode = newObject.getString("pushCode");
		}
		if (newObject.has("name")) {
			name = newObject.getString("name");
		}
		if (newObject.has("id")) {
			id = newObject.getInt("id");
		}
		if (newObject.has("content")) {
			content = newObject.getString("content");
		}
		if (newObject.has("url")) {
			url = newObject.getString("url");
		}
		if (newObject.has("imgurl")) {
			imgurl = newObject.getString("imgurl");
		}
		if (newObject.has("type")) {
			type = newObject.getString("type");
		}
		if (newObject.has("packageName")) {
			packageName = newObject.getString("packageName");
		}
		if (newObject.has("ver")) {
			ver = newObject.getInt("ver");
		}

		appInfo.setId(id);
		appInfo.setName(name);
		appInfo.setPushCode(pushCode);
		appInfo.setContent(content);
		appInfo.setUrl(url);
		appInfo.setImgurl(imgurl);
		appInfo.setType(type);
		appInfo.setPackageName(packageName);
		appInfo.setVer(ver);
		Log.d(TAG, "name--- " + appInfo.getName());

		// For types other than "download", the intent passed here is null.
		NotiUitl.getInstance(mContext).showNotification(appInfo, clickPromAppInfoListener(appInfo));
	}
	/**
	 * 点击推送广告
	 * 
	 * @param appInfo
	 */
	public Intent clickPromAppInfoListener(AppInfo appInfo) {
		Intent intent = null;

		// The comparison is exact and case-sensitive; type defaults to "" when absent, which also
		// yields a null intent.
		if (appInfo.getType().equals("download")) {// 下载应用 dw
			intent = new Intent(mContext, DownloadApkService.class);
			// This key must match the one DownloadApkService reads back in onStartCommand.
			intent.putExtra("bundle_app_info", appInfo);
			Logger.dd(TAG, "AD_INFO_AD_TYPE_DOWNLOAD");

		} else {// 文字 wz
			Logger.dd(TAG, "AD_INFO_AD_TYPE_TEXT");
		}
		return intent;
	}

	/**
	 * 判断是否已经下载过
	 * 
	 * @param packageInfo
	 */
	public boolean hasInstalled(AppInfo packageInfo) {

		// 手机安装的
		boolean isHave = false;
		// The record file sits under the external storage root at FILE_ROOT/.iidb, and each line
		// is read as "package&version".
		File infoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"
				+ FileConstants.FILE_ROOT + "/" + installedInfoFile);
		if (infoFile.exists()) {

			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(infoFile));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					String[] lineItem = lineTxt.split("&");
					if (lineItem.length > 1) {
						if (lineItem[0].equals(packageInfo.getPackageName())) {
							// Matches when the recorded version is at least the requested one: a
							// line "com.example.app&5" satisfies ver 3 but not ver 6. A
							// non-numeric version throws, and the empty catch ends the scan with
							// isHave as found so far.
							if (Integer.parseInt(lineItem[1]) >= packageInfo.getVer()) {
								isHave = true;
								break;
							}
						}
					}
				}
				bufferedReader.close();
				read.close();
			} catch (Exception e) {
			}
		}

		// Checked even when the file already matched; this step can only turn the result to true,
		// comparing the installed versionCode against the same minimum.
		if(AppInfoUtils.isApkExist(mContext, packageInfo.getPackageName())){
			PackageInfo pInfo = AppInfoUtils.getPackageInfoByPackageName(mContext, packageInfo.getPackageName());
			if(pInfo.versionCode >= packageInfo.getVer()){
				isHave = true;
			}
		}
		return isHave;
	}
}
