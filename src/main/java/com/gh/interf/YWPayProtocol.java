package com.gh.interf;

import android.content.Context;
import android.os.Handler;

/**
 * Payment backend contract: onInit gets a Handler, onPay gets a pay index, channel and chance.
 */
public interface YWPayProtocol{
	
	void onPay(Context context,int index,String channel,int chance);
	void onInit(Context context,Handler handler);
}
