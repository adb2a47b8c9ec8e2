/*
 * Bridges the game's payment requests to payment backends and returns pay results to the Cocos2d-x
 * engine. onPayInit and onPayAction store the activity, pay index, chance and pay type in shared
 * static fields and call PaymentUtil. onEvent later reads the stored pay type to choose
 * GongDingPayer or SkyPayer. Results come back through mPayHandler or onPayCallback and go to
 * Cocos2dxHelper.AAAAA on the GL thread.
 */
package com.gh.interf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.melvolin.pay.PaymentUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class YWPayInteface {

	/**
	 * Static state shared by every entry point; each call overwrites it, so only the most recent
	 * request's values are kept.
	 */
	public static int YW_PAY_INDEX=0;
	public static int YW_PAY_TYPE=0;
	public static int YW_PAY_CHANCE=0;
	public static Cocos2dxActivity YW_Activity=null;
	public static final int YW_PAYSDK_TYPE_SKY = 1;
	public static final int YW_PAYSDK_TYPE_GDING = 2;
	public static final int YW_PAYSDK_TYPE_MM = 3;
	public static final int YW_PAYSDK_TYPE_CMG = 4;
	public static final int YW_PAYSDK_TYPE_YXJD = 5;
	public static final int YW_PAYSDK_TYPE_UIOPEN = 120;
	public static final int YW_PAYSDK_TYPE_UICONFIRM = 121;
	public static final int YW_PAYSDK_TYPE_UICANCEL = 122;
	public static final int YW_PAYSDK_RESULT_SUCCESS = 1;
	public static final int YW_PAYSDK_RESULT_FAIL = 2;

	public static String[] payCode = new String[]{"", "商店", "退出", "炸弹糖", "染色糖", "颠倒糖", "首页", "失败界面", "签到", "随机", "点击购买", "棒棒糖", "跳跳糖"};
	public static String[] payJd = new String[]{"", "001", "002", "003", "004", "005", "006", "007", "008", "009", "010", "011","012", "013", "014", "015", "015", "015", "015"};
	/**
	 * Only index, chance and the activity are stored; type and indexAuto are not kept. The event
	 * goes on to GongDingPayer when the last pay type was GDING, else to SkyPayer.
	 */
	public static void onEvent(int type,int index,int chance,int indexAuto,Activity ac){
		YW_PAY_INDEX = index;
		YW_PAY_CHANCE = chance;
		YW_Activity = (Cocos2dxActivity)ac;
		if (YW_PAY_TYPE == YW_PAYSDK_TYPE_GDING) {
			GongDingPayer.getInstance().onEvent(type, index, chance, ac);
		} else {
			SkyPayer.getInstance().onEvent(type, index, chance, ac);
		}
	}


	/**
	 * Result 1 is sent on as 0 and result 2 as 1; any other resultCode sends nothing to the
	 * engine.
	 */
	public static void onPayCallback(int code, int resultCode, int chance){		
		if (resultCode == YW_PAYSDK_RESULT_SUCCESS) {
			sendResultOnGLThread(code, 0, chance);
		} else if (resultCode == YW_PAYSDK_RESULT_FAIL) {
			sendResultOnGLThread(code, 1, chance);
		}
	}

	public static String getChanel(Context ctx) { 
		// Default returned when the channel entry is absent or lookup fails.
		String  CHANNELID ="000000";
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the app has no meta-data, metaData is null and the resulting exception is
			// swallowed below, so the default is returned.
			Object msg = appInfo.metaData.get("UMENG_CHANNEL");
			if (msg != null) {
				CHANNELID = msg.toString();
			}
		} catch (Exception e) {

		}
		return CHANNELID;
	}

	private static void sendResultOnGLThread(final int code, final int result, final int chance) {
		// Needs YW_Activity to be set first by onPayInit, onPayAction or onEvent; the engine call
		// is queued to the GL thread rather than run on the caller's thread.
		YW_Activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {			
				Cocos2dxHelper.AAAAA(code, result,chance);
			}
		});
	}
	/**
	 * State is stored before PaymentUtil.Pay.
	 */
	public static void onPayAction(int type,int index,int chance,Activity ac){
		YW_PAY_INDEX = index;
		YW_PAY_CHANCE = chance;
		YW_Activity = (Cocos2dxActivity)ac;
		// Recorded so a later onEvent can route to the backend matching this pay type.
		YW_PAY_TYPE = type;
		PaymentUtil.Pay(YW_Activity, YW_PAY_INDEX);
	}

	public static void onPayInit(Context context){
		YW_Activity = (Cocos2dxActivity)context;
		PaymentUtil.init(YW_Activity);
	}

	/**
	 * Message fields map to onPayCallback as what to result code, arg1 to code and arg2 to chance.
	 */
	public static Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPayCallback(msg.arg1, msg.what, msg.arg2);
		}
	};
}
