// Stand-in for the GongDing pay SDK's pay screen: it answers RESULT_CANCELED (unpaid) and
// finishes, RESULT_OK only after a test's own setPaid(true).
package com.yuanlang.pay;

import android.app.Activity;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(sPaid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
