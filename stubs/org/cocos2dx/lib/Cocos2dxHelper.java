// Stand-in for the native game's entry points: each call is logged under one tag, so a run
// shows what the game was told.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxHelper {
	public static final String TAG = "Cocos2dxGame";

	public static void AAAAA(int code, int result, int chance) {
		Log.i(TAG, "AAAAA(" + code + ", " + result + ", " + chance + ")");
	}

	public static void AAAAB(int type, String value, Context context) {
		Log.i(TAG, "AAAAB(" + type + ", " + value + ")");
	}

	public static void AAAAH(boolean paused) {
		Log.i(TAG, "AAAAH(" + paused + ")");
	}
}
