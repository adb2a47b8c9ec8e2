/*
 * Forwards screen-off and screen-on broadcasts to Cocos2dxHelper.AAAAH as true and false; a
 * broadcast with any other action, or none, changes nothing.
 */
package com.gh.tangguo2.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

// 锁屏时暂停游戏，亮屏时恢复，与 onStop/onStart 相同
public class screenLockReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Cocos2dxHelper.AAAAH(true);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Cocos2dxHelper.AAAAH(false);
		}
	}
}
