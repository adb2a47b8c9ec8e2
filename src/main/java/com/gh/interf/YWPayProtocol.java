package com.gh.interf;

import android.content.Context;
import android.os.Handler;

/**
 * Payment backend contract: onInit gets a Handler, onPay gets a pay code and chance.
 */
public interface YWPayProtocol{
	
	void onPay(Context context,int result,String payCode,int chance);
	void onInit(Context context,Handler handler);
}
