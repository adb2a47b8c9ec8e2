// Stand-in for Umeng game analytics: each event is logged under one tag. The online config
// server is played by umeng_online_config.json in the app's files folder.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class UMGameAgent {
	public static final String TAG = "UMGameAgent";
	private static UmengOnlineConfigureListener sListener;

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel " + level);
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel " + level);
	}

	public static void failLevel(String level) {
		Log.i(TAG, "failLevel " + level);
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "onEvent " + event + " " + label);
	}

	public static void onEvent(Context context, String event, Map<String, String> map) {
		Log.i(TAG, "onEvent " + event + " " + map);
	}

	public static void pay(double money, double coin, int source) {
		Log.i(TAG, "pay " + money + " " + coin + " " + source);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/**
	 * A missing or unparsable file reaches the listener as null data, and nothing is delivered
	 * unless setOnlineConfigureListener was called first.
	 */
	public static void updateOnlineConfig(Context context) {
		File file = new File(context.getFilesDir(), "umeng_online_config.json");
		JSONObject data = null;
		try {
			if (file.exists()) {
				data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			}
		} catch (Exception e) {
			Log.w(TAG, "online config unreadable", e);
		}
		if (sListener != null) {
			sListener.onDataReceived(data);
		}
	}
}
