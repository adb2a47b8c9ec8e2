// Stand-in for the GongDing pay SDK's init callback.
package com.yuanlang.pay;

public interface IInitListener {
	void onInitFinish(int resultCode, String msg);

	boolean onUpdateStart();

	boolean onUpdateEnd();
}
