/*
 * Package and file checks, plus the step that hands a downloaded APK to the system installer and
 * records it in the installed info file on external storage.
 */
package com.melvolin.til;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melvolin.constant.FileConstants;
import com.melvolin.object.JpPackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppInfoUtils {

	public static final String TAG = "AppInfoUtils";

	public static boolean isApkExist(Context context, String packageName) {
		// True only when the package manager knows the name; the version is not compared.
		return getPackageInfoByPackageName(context, packageName) != null;
	}

	// 没有安装时返回 null
	public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 弹出安装界面，并把 packageName&ver 记入已安装信息文件（FunctionUtils.hasInstalled 读取）
	 */
	public static void installApp(Context context, String apkPath, JpPackageInfo packageInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Callers such as DownloadUtils pass the application context, and starting an activity
		// from a non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		File infoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/"
				+ FileConstants.FILE_ROOT + "/" + FunctionUtils.installedInfoFile);
		infoFile.getParentFile().mkdirs();
		try {
			// Appends one line per call, for example com.example.candy&3, as soon as the installer
			// is shown and whether or not the install completes; a write failure is only logged.
			FileWriter writer = new FileWriter(infoFile, true);
			writer.write(packageInfo.getPackageName() + "&" + packageInfo.getVer() + "\n");
			writer.close();
		} catch (IOException e) {
			Logger.dd(TAG, "installed info not written: " + e);
		}
	}
}
