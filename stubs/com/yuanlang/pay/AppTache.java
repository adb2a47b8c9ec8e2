// Stand-in for the GongDing pay SDK, a billing service: init always finishes, and requestPay
// starts PayActivity, which answers unpaid.
package com.yuanlang.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppTache {
	public static void init(Context context, IInitListener listener) {
		listener.onInitFinish(0, "init finished");
	}

	public static void requestPay(Activity activity, boolean showUI, int price, int count,
			String payPointId, String name, String orderId, int requestCode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class), requestCode);
	}
}
