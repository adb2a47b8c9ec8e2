/*
 * Runs a SkyPayServer SMS payment for one pay point and turns its asynchronous reply into a
 * success or failure message for the game's main Handler, logging each outcome with UMGameAgent.
 * onInit stores that Handler. onPay records index and trigger, initialises the server with
 * mPayHandler, builds a signed order string and starts the payment activity. The server later
 * posts a what 1000 message to mPayHandler, which parses the key=value reply and sends one result
 * message. Index and trigger live on the singleton, so each reply is reported against the most
 * recent onPay or onEvent.
 */
package com.gh.interf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class SkyPayer implements YWPayProtocol {
	private static SkyPayer mInstance = null;
	/**
	 * Parallel to orderDescArray and paySkyPrice; all have 18 entries, with index 0 empty.
	 */
	private static String[] paySkyName = { "", "商城4元", "商城6元", "商城10元",
			"商城15元", "商城30元", "新手特权10元", "钻石礼包10元", "限时特惠10元", "过关礼包10元",
			"每日有礼10元", " 畅玩宝盒", "棒棒糖", "染色糖", "颠倒糖", "跳跳糖", "炸弹糖", "退出礼包" };

	private static String[] orderDescArray = {
			"",
			"钻石不够，玩的不爽？现在买40个钻石，立即再赠送10个，一共仅需N.NN元",
			"钻石不够，玩的不爽？现在买60个钻石，立即再赠送20个，一共仅需N.NN元",
			"钻石不够，玩的不爽？现在买100个钻石，立即再赠送60个，一共仅需N.NN元",
			"钻石不够，玩的不爽？现在买150个钻石，立即再赠送100个，一共仅需N.NN元",
			"钻石不够，玩的不爽？现在买300个钻石，立即再赠送300个，一共仅需N.NN元",
			"特价钻石，快快领取。赠送超强道具70个钻石、1个棒棒糖、1个染色糖、1个颠倒糖、1个跳跳糖、1个炸弹糖，一共仅需N.NN元",
			"快来补充一些钻石吧~钻石多多，畅玩游戏。立即领取还可赠送120个钻石、1个炸弹糖、1个颠倒糖，一共仅需N.NN元",
			"超值组合、限时领取，1个棒棒糖、1个染色糖、1个颠倒糖、1个跳跳糖、1个炸弹糖，额外赠送60个钻石，一共仅需N.NN元",
			"直接挑战下一关，赠送超强道具，50个钻石、1个跳跳糖、1个染色糖，一共仅需N.NN元",
			"每天只能领取一次哦！甜蜜惊喜、快快收下，50个钻石、2个棒棒糖、2个颠倒糖、2个炸弹糖，一共仅需N.NN元",
			"畅玩游戏不发愁，领取2个棒棒糖、2个染色糖、2个颠倒糖、1个跳跳糖、2个炸弹糖，一共仅需N.NN元",
			"补充棒棒糖，40个钻石、8个棒棒糖，一共仅需N.NN元",
			"补充变色糖，40个钻石、6个棒棒糖，一共仅需N.NN元",
			"补充颠倒糖，40个钻石、8个棒棒糖，一共仅需N.NN元",
			"补充跳跳糖，40个钻石、4个棒棒糖，一共仅需N.NN元",
			"补充炸弹糖，40个钻石、5个棒棒糖，一共仅需N.NN元",
			"有道具更好玩，领取2个棒棒糖、2个染色糖、2个颠倒糖、1个跳跳糖、2个炸弹糖，一共仅需N.NN元" };

	private static int[] paySkyPrice = { 0, 400, 600, 1000, 1500, 3000, 1000,
			1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };

	private String mOrderInfo = null;

	private SkyPayServer mSkyPayServer = null;

	private Handler mMainHandler = null;
	private Activity mActivity = null;
	private int mPayIndex = 0;
	private int mPayChance = 0;

	public static SkyPayer getInstance() {
		if (mInstance == null) {
			mInstance = new SkyPayer();
		}
		return mInstance;
	}

	// 创建一个handler 来解析赛米通的支付
	private Handler mPayHandler = new Handler() {
		// Created with the no-argument Handler constructor while getInstance runs, so replies are
		// handled on that thread's looper. Only what 1000 is processed; other messages are
		// ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				String retInfo = (String) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// Splitting on both & and = yields alternating keys and values, e.g.
				// msg_code=100&pay_status=102&pay_price=400 gives three pairs.
				String[] keyValues = retInfo.split("&|=");
				for (int i = 0; i < keyValues.length; i += 2) {
					map.put(keyValues[i], keyValues[i + 1]);
				}
				int code = Integer.parseInt(map.get("msg_code"));
				Message message;
				// msg_code 100 leads to the pay_status check; any other code is handled as a
				// failure in the payment process.
				if (code == 100) {
					if (map.get("pay_status") != null) {
						int payStatus = Integer.parseInt(map.get("pay_status"));
						int payFee = Integer.parseInt(map.get("pay_price"));
						// Defaults to 0 when the reply has no error_code, so such a failure is
						// reported as sky:0.
						int errCode = 0;
						if (map.get("error_code") != null) {
							errCode = Integer.parseInt(map.get("error_code"));
						}

						switch (payStatus) {
						case 102:// 计费成功
							message = mMainHandler.obtainMessage(YWPayInteface.YW_PAYSDK_RESULT_SUCCESS);
							message.arg1 = mPayIndex;
							// arg2 is 1 for every message from this class, while GongDingPayer
							// sends 2.
							message.arg2 = 1;
							// 支付成功
							UMGameAgent.onEvent(mActivity, "sky-paySuccess",
									getHashMap(""));
							// Integer division to whole units, e.g. 1000 becomes 10.
							UMGameAgent.pay(paySkyPrice[mPayIndex] / 100,
									paySkyPrice[mPayIndex] / 100, 5);
							break;
						default:
							message = mMainHandler.obtainMessage(YWPayInteface.YW_PAYSDK_RESULT_FAIL);
							message.arg1 = mPayIndex;
							message.arg2 = 1;
							UMGameAgent.onEvent(mActivity, "sky-payFailOther",
									getHashMap(errCode + ""));
							break;
						}
					} else {
						// 没有支付状态说明支付没有成功
						message = mMainHandler.obtainMessage(YWPayInteface.YW_PAYSDK_RESULT_FAIL);
						message.arg1 = mPayIndex;
						message.arg2 = 1;
						// The fixed reason 99 marks a reply with msg_code 100 but no pay_status.
						UMGameAgent.onEvent(mActivity, "sky-payFailOther",
								getHashMap("99"));
					}
				} else {
					// 支付过程问题
					message = mMainHandler.obtainMessage(YWPayInteface.YW_PAYSDK_RESULT_FAIL);
					message.arg1 = mPayIndex;
					message.arg2 = 1;
					// Here error_code must be present; 503 is logged as a cancel, and every other
					// value as sky-payFailOther with that code.
					int errCode = Integer.parseInt(map.get("error_code"));
					if (errCode == 503) {
						UMGameAgent.onEvent(mActivity, "sky-payCancel",
								getHashMap(""));
					} else {
						UMGameAgent.onEvent(mActivity, "sky-payFailOther",
								getHashMap(errCode + ""));
					}
				}
				// Every branch above assigns message, so each what 1000 reply produces exactly one
				// send.
				mMainHandler.sendMessage(message);
				break;
			}
		}
	};

	@Override
	public void onInit(Context context, Handler handler) {
		mMainHandler = handler;
		// Only stores state; the server is initialised on each onPay call instead.
		mActivity = (Activity) context;
	}

	@Override
	public void onPay(Context context, int index, String channel, int chance) {
		mPayIndex = index;
		mActivity = (Activity) context;
		mPayChance = chance;
		// Logged before init, so an attempt is counted even when initialisation fails.
		UMGameAgent.onEvent(context, "sky-issuePay", getHashMap(""));
		Log.e("cocos", "SkyPayer onPay, index=" + index + ", chance=" + chance);
		mSkyPayServer = SkyPayServer.getInstance();
		// mPayHandler receives the asynchronous result; a non-zero return skips the order and
		// reports failure at once.
		int ret = mSkyPayServer.init(mPayHandler);
		if (ret == 0) {
			// 初始化成功
			// 鉴权参数
			String merchantPasswd = "YOUR_MERCHANT_PASSWORD";
			String merchantId = "YOUR_MERCHANT_ID";
			String appId = "YOUR_APP_ID";
			// 支付方式
			String paymethod = "sms";
			// 订单号
			String orderId = SystemClock.elapsedRealtime() + "";
			// 应用名
			String appName = "开心消消乐糖果版";
			String appVersion = "206";
			// 系统标识
			String systemId = "300024";
			// 价格
			String price = "" + paySkyPrice[index];
			// 渠道ID
			String channelId = channel;
			// 支付类型
			String payType = "1";

			// The signing fields include the price from paySkyPrice, e.g. index 3 gives 1000, and
			// the order id built from elapsed realtime.
			SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
			skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
			skyPaySignerInfo.setMerchantId(merchantId);
			skyPaySignerInfo.setAppId(appId);
			skyPaySignerInfo.setAppName(appName);
			skyPaySignerInfo.setAppVersion(appVersion);
			skyPaySignerInfo.setPayType(payType);
			skyPaySignerInfo.setPrice(price);
			skyPaySignerInfo.setOrderId(orderId);

			// 计费点ID
			String payPointNum = "" + index;
			// payPointNum is the raw index as text, e.g. index 3 gives 3, so pay point numbers
			// follow array order.
			String gameType = "0";
			// 订单描述
			String orderDesc = orderDescArray[index];
			// The signed string is built from every setter above, so all of them must run before
			// this call.
			String signOrderInfo = mSkyPayServer
					.getSignOrderString(skyPaySignerInfo);

			// Fields are joined as key=value pairs separated by &, with the signed part appended
			// last.
			mOrderInfo = "payMethod=" + paymethod + "&" + "systemId=" + systemId
					+ "&" + "channelId=" + channelId + "&" + "payPointNum="
					+ payPointNum + "&" + "gameType=" + gameType + "&"
					+ "useAppUI=true" + "&" + "orderDesc=" + orderDesc + "&"
					+ signOrderInfo;
			mSkyPayServer.startActivityAndPay(mActivity, mOrderInfo);
		} else {
			// An init failure is reported with arg2 set to 1 and no analytics event.
			Message message = mMainHandler.obtainMessage(YWPayInteface.YW_PAYSDK_RESULT_FAIL);
			message.arg1 = mPayIndex;
			message.arg2 = 1;
			mMainHandler.sendMessage(message);
		}
	}

	private HashMap<String, String> getHashMap(String code) {
		HashMap<String, String> hs = new HashMap<String, String>();
		// Reads mPayIndex and mPayChance, so onPay or onEvent must set them first; a non-empty
		// code is added with the sky: prefix.
		hs.put("计费点名称", paySkyName[mPayIndex]);
		hs.put("弹出时机", YWPayInteface.payCode[mPayChance]);
		if (code.length() != 0) {
			hs.put("错误原因", "sky:" + code);
		}
		return hs;
	}

	public void onEvent(int event, int index, int chance, Activity ac) {
		// Index and trigger are updated before any check, so later payment reports use them; event
		// values other than the three listed change only this state.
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
}
