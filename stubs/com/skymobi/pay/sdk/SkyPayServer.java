// Stand-in for the Sky pay SDK, a billing service: no payment happens. It answers on the handler
// given to init with a what-1000 message, unpaid unless a test's own setPaid(true) says otherwise.
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SkyPayServer {
	public static final int MSG_WHAT_TO_APP = 1000;
	private static final SkyPayServer sInstance = new SkyPayServer();
	private static boolean sPaid = false;
	private Handler mHandler;

	public static SkyPayServer getInstance() {
		return sInstance;
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public int init(Handler handler) {
		mHandler = handler;
		return 0;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String fields = "merchantId=" + info.merchantId + "&appId=" + info.appId + "&appName="
				+ info.appName + "&appVersion=" + info.appVersion + "&payType=" + info.payType
				+ "&price=" + info.price + "&orderId=" + info.orderId;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest((fields + "&key=" + info.merchantPasswd).getBytes("UTF-8"));
			return fields + "&merchantSign=" + String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * No pay screen opens here; the answer goes straight to the handler given to init, with
	 * pay_price copied from the order's price pair, or 0 when that pair is absent.
	 */
	public void startActivityAndPay(Activity activity, String orderInfo) {
		String price = "0";
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith("price=")) {
				price = pair.substring(6);
			}
		}
		String answer = sPaid ? "msg_code=100&pay_status=102&pay_price=" + price
				: "msg_code=100&pay_status=101&pay_price=" + price + "&error_code=1";
		mHandler.obtainMessage(MSG_WHAT_TO_APP, answer).sendToTarget();
	}
}
