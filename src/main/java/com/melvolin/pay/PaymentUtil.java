/*
 * Sends pay requests to the Sky or GongDing payer, chosen by the type YWPayInteface last stored,
 * and forwards activity lifecycle calls to Umeng game analytics. init must run before Pay, because
 * it gives both payers the activity and YWPayInteface.mPayHandler.
 */
package com.melvolin.pay;

import android.app.Activity;

import com.gh.interf.GongDingPayer;
import com.gh.interf.SkyPayer;
import com.gh.interf.YWPayInteface;
import com.umeng.analytics.game.UMGameAgent;

public class PaymentUtil {

	public static void init(Activity activity) {
		SkyPayer.getInstance().onInit(activity, YWPayInteface.mPayHandler);
		GongDingPayer.getInstance().onInit(activity, YWPayInteface.mPayHandler);
	}

	// 支付类型由 YWPayInteface.onPayAction 预先保存；YXJD 没有对应的 SDK
	public static void Pay(Activity activity, int index) {
		String channel = YWPayInteface.getChanel(activity);
		if (YWPayInteface.YW_PAY_TYPE == YWPayInteface.YW_PAYSDK_TYPE_SKY) {
			// Both payers get the same channel and YW_PAY_CHANCE; any other stored type makes Pay
			// do nothing.
			SkyPayer.getInstance().onPay(activity, index, channel, YWPayInteface.YW_PAY_CHANCE);
		} else if (YWPayInteface.YW_PAY_TYPE == YWPayInteface.YW_PAYSDK_TYPE_GDING) {
			GongDingPayer.getInstance().onPay(activity, index, channel, YWPayInteface.YW_PAY_CHANCE);
		}
	}

	public static void resume(Activity activity) {
		UMGameAgent.onResume(activity);
	}

	public static void pause(Activity activity) {
		UMGameAgent.onPause(activity);
	}

	public static void destory(Activity activity) {
		UMGameAgent.onKillProcess(activity);
	}
}
