/*
 * Connects the game to the AppTache payment SDK and logs each step with UMGameAgent. onInit stores
 * the main Handler and starts the SDK. onPay records the pay point and trigger, then requests
 * payment using the price, code and name at that index. onPayCallback forwards the result to the
 * Handler and logs success or failure. All state is static, so onInit must run before any
 * callback, and onPay or onEvent must set the index before it is read.
 */
package com.gh.interf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gh.tangguo2.cn.sugarlegend;
import com.umeng.analytics.game.UMGameAgent;
import com.yuanlang.pay.AppTache;
import com.yuanlang.pay.IInitListener;

import java.util.HashMap;

public class GongDingPayer implements YWPayProtocol {
	/**
	 * Parallel to payGDPrice and payGDName, all 18 entries long, so an index must lie between 0
	 * and 17.
	 */
	public static String[] payPointGDing = { "0",
			"P1501190V1",
			"P1501195I2",
			"P150119703",
			"P150119W94",
			"P150119Y65", "P150119J46", "P1501196Y7", "P150119ZV8",
			"P150119BW9", "P150119TV0", "P150119HN1", "P150119EH2",
			"P1501194E3", "P150119UQ4", "P150119V95", "P1501190V6",
			"P150119HN1" };
	private static int[] payGDPrice = { 0, 400, 600, 1000, 1500, 3000, 1000,
			1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
	private static String[] payGDName = { "", "商城4元", "商城6元", "商城10元", "商城15元",
			"商城30元", "新手特权10元", "钻石礼包10元", "限时特惠10元", "过关礼包10元", "每日有礼10元",
			" 畅玩宝盒", "棒棒糖", "染色糖", "颠倒糖", "跳跳糖", "炸弹糖", "退出礼包" };

	private static GongDingPayer mInstance = null;
	private static Activity mActivity = null;
	private static int mPayIndex = 0;
	private static int mPayChance = 0;
	private static Handler mMainHandler = null;

	public static GongDingPayer getInstance() {
		if (mInstance == null) {
			mInstance = new GongDingPayer();
		}
		return mInstance;
	}

	@Override
	public void onInit(Context context, Handler handler) {
		mMainHandler = handler;
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		mActivity = (Activity) context;
		AppTache.init(context, new IInitListener() {
			@Override
			public void onInitFinish(int resultCode, String msg) {

			}

			@Override
			public boolean onUpdateStart() {
				return true;
			}

			@Override
			public boolean onUpdateEnd() {
				return true;
			}
		});
	}

	@Override
	public void onPay(Context context, int index, String channel, int chance) {
		mPayIndex = index;
		mActivity = (Activity) context;
		mPayChance = chance;
		// The order id is the current wall-clock time in milliseconds as text; one index selects
		// price, pay point code and name together.
		AppTache.requestPay((Activity) context, false,
				payGDPrice[index], 1, payPointGDing[index],
				payGDName[index], System.currentTimeMillis()
						+ "", sugarlegend.REQUEST_TYPE);

		UMGameAgent.onEvent(context, "gd-issuePay", getHashMap(""));

	}

	public void onEvent(int event, int index, int chance, Activity ac) {
		mPayIndex = index;
		mPayChance = chance;
		mActivity = ac;

		if (event == YWPayInteface.YW_PAYSDK_TYPE_UIOPEN) {
			UMGameAgent.onEvent(ac, "UIOpen", getHashMap(""));
		} else if (event == YWPayInteface.YW_PAYSDK_TYPE_UICONFIRM) {
			UMGameAgent.onEvent(ac, "UIConfirm", getHashMap(""));
		} else if (event == YWPayInteface.YW_PAYSDK_TYPE_UICANCEL) {
			UMGameAgent.onEvent(ac, "UICancel", getHashMap(""));
		}
	}

	// 统计参数：计费点名称、弹出时机，有错误时附加错误原因
	public HashMap<String, String> getHashMap(String code) {
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put("计费点名称", payGDName[mPayIndex]);
		// mPayChance indexes YWPayInteface.payCode, so it must be within that array's bounds.
		hs.put("弹出时机", YWPayInteface.payCode[mPayChance]);
		// An empty code adds no error key; otherwise it is stored with the gd: prefix.
		if (code.length() != 0) {
			hs.put("错误原因", "gd:" + code);
		}
		return hs;
	}

	public void onPayCallback(int result, String errMsg, String errCode) {
		// result becomes the message what, arg1 carries the pay index, and arg2 is 2, which sets
		// it apart from SkyPayer's 1.
		Message message = mMainHandler.obtainMessage(result);
		message.arg1 = mPayIndex;
		message.arg2 = 2;
		mMainHandler.sendMessage(message);

		// 没有错误信息说明支付成功
		if (errMsg.length() == 0) {
			UMGameAgent.onEvent(mActivity, "gd-paySuccess", getHashMap(""));

			// Integer division to whole units, e.g. 400 gives 4 and 1500 gives 15.
			UMGameAgent.pay(payGDPrice[mPayIndex] / 100,
					payGDPrice[mPayIndex] / 100, 5);
		} else {
			UMGameAgent.onEvent(mActivity, "gd-payFail", getHashMap(errMsg));
		}
	}

}
