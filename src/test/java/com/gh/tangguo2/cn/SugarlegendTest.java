/*
 * Starts the sugarlegend activity under Robolectric and checks what it told the game side and
 * Umeng by reading log lines. Cocos2dxHelper and the UMGameAgent stub log each call under their
 * own tag, so each test drives the activity, a broadcast or a static BBBB or BBBD call and then
 * compares the logged text. ShadowLog keeps every line of a test until it is cleared, so tests
 * that compare whole lists clear it after setup.
 */
package com.gh.tangguo2.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gh.interf.YWPayInteface;
import com.skymobi.pay.sdk.SkyPayServer;
import com.yuanlang.pay.PayActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SugarlegendTest {

	/** What the native game was told (Cocos2dxHelper) and what Umeng recorded, in order. */
	private static List<String> logs(String tag) {
		// Drains the main looper first, so handler messages posted by the pay code have been
		// handled and logged before the lines are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static List<String> game() {
		return logs(Cocos2dxHelper.TAG);
	}

	private static List<String> umeng() {
		return logs("UMGameAgent");
	}

	private static boolean umengHas(String prefix) {
		return umeng().stream().anyMatch(line -> line.startsWith(prefix));
	}

	@Test
	public void startTellsChannelAndLifecycleReachesGameAndUmeng() {
		ActivityController<sugarlegend> controller = Robolectric.buildActivity(sugarlegend.class).setup();
		// Lines must match the logged text exactly, arguments and spacing included; containsAll
		// ignores order and extra lines.
		assertTrue(game().containsAll(Arrays.asList("AAAAH(false)", "AAAAB(5, kxchannel)", "AAAAB(6, )")));
		assertTrue(umeng().contains("onResume"));

		// After pause and stop, the newest game line must be AAAAH(true), the same call the
		// screen-off broadcast makes.
		controller.pause().stop();
		assertEquals("AAAAH(true)", game().get(game().size() - 1));
		assertTrue(umeng().contains("onPause"));

		controller.destroy();
		assertTrue(umeng().contains("onKillProcess"));
		// No receiver registered at runtime may remain once the activity is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void screenOffAndOnPauseAndResumeGame() {
		Activity activity = Robolectric.buildActivity(sugarlegend.class).setup().get();
		ShadowLog.clear();
		// Both broadcasts are delivered through the main looper, which game() drains before
		// reading.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(Arrays.asList("AAAAH(true)", "AAAAH(false)"), game());
	}

	/**
	 * The UMGameAgent stub reads this file in updateOnlineConfig, so it must be written before the
	 * activity is set up.
	 */
	private static void writeConfig(String json) throws Exception {
		FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"umeng_online_config.json"));
		writer.write(json);
		writer.close();
	}

	@Test
	public void onlineConfigReachesGameWithOperatorFromImsiPrefix() throws Exception {
		// The expected simoperator value cu below follows from this subscriber id's prefix.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setSubscriberId("460011234646000");
		// org.json accepts unquoted keys and single quotes; configPaySDK is itself a JSON string
		// that reaches the game re-encoded with simoperator added, so {pay:'sky'} becomes
		// {"pay":"sky","simoperator":"cu"}.
		writeConfig("{showFeeBeforeExit:'1', showPayUIAtMainScene:'2', showPayUIAtLevelBegin:'3',"
				+ " changePayUIFont:'7', configPaySDK:\"{pay:'sky'}\"}");
		Robolectric.buildActivity(sugarlegend.class).setup();
		assertTrue(game().containsAll(Arrays.asList("AAAAB(1, 1)", "AAAAB(2, 2)", "AAAAB(3, 3)",
				"AAAAB(7, 7)", "AAAAB(4, {\"pay\":\"sky\",\"simoperator\":\"cu\"})")));

		ShadowLog.clear();
		// The same config without showFeeBeforeExit: a missing key must send nothing for it, while
		// the other keys still arrive.
		writeConfig("{showPayUIAtMainScene:'2', showPayUIAtLevelBegin:'3', changePayUIFont:'7',"
				+ " configPaySDK:\"{pay:'sky'}\"}");
		Robolectric.buildActivity(sugarlegend.class).setup();
		List<String> told = game();
		assertTrue(told.containsAll(Arrays.asList("AAAAB(2, 2)", "AAAAB(3, 3)", "AAAAB(7, 7)",
				"AAAAB(4, {\"pay\":\"sky\",\"simoperator\":\"cu\"})")));
		assertFalse(told.stream().anyMatch(line -> line.startsWith("AAAAB(1,")));
	}

	@Test
	public void skyPayAnswersGameUnpaidThenPaid() {
		Robolectric.buildActivity(sugarlegend.class).setup();
		// The stub answers unpaid by default, so this first call must report AAAAA(3, 1, 1) and a
		// failure event.
		sugarlegend.BBBB(1, 3, 2);
		assertTrue(game().contains("AAAAA(3, 1, 1)"));
		assertTrue(umengHas("onEvent sky-issuePay"));
		assertTrue(umengHas("onEvent sky-payFailOther"));

		// sPaid is static in the stub and would carry into later tests in the same JVM, so finally
		// resets it.
		SkyPayServer.setPaid(true);
		try {
			sugarlegend.BBBB(1, 3, 2);
			assertTrue(game().contains("AAAAA(3, 0, 1)"));
			assertTrue(umengHas("onEvent sky-paySuccess"));
			assertTrue(umeng().contains("pay 10.0 10.0 5"));
		} finally {
			SkyPayServer.setPaid(false);
		}
	}

	@Test
	public void gongDingPayScreenAnswerReachesGame() {
		sugarlegend activity = Robolectric.buildActivity(sugarlegend.class).setup().get();
		sugarlegend.BBBB(2, 1, 1);
		assertTrue(umengHas("onEvent gd-issuePay"));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The GongDing route starts an activity for result instead of answering at once.
		assertEquals(sugarlegend.REQUEST_TYPE, started.requestCode);

		// Runs the pay screen with the intent the game started, then feeds its result code back to
		// the game activity as the activity result, which is what reaches AAAAA.
		PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(payScreen).getResultCode(), null);
		assertTrue(game().contains("AAAAA(1, 1, 2)"));
		assertTrue(umengHas("onEvent gd-payFail"));
	}

	@Test
	public void yxjdPayStoresStateAndCallsNoPayer() {
		Robolectric.buildActivity(sugarlegend.class).setup();
		sugarlegend.BBBB(3, 4, 1);
		// No logs() call drains the looper here, so it is idled directly before the static state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(YWPayInteface.YW_PAYSDK_TYPE_YXJD, YWPayInteface.YW_PAY_TYPE);
		assertEquals(4, YWPayInteface.YW_PAY_INDEX);
		// YXJD stores its type and index on YWPayInteface, but no issue-pay event may appear for
		// either payer.
		assertFalse(umengHas("onEvent sky-issuePay") || umengHas("onEvent gd-issuePay"));
	}

	@Test
	public void payScreenEventsReachUmeng() {
		Robolectric.buildActivity(sugarlegend.class).setup();
		ShadowLog.clear();
		// << binds tighter than |, so 1 | 3 << 8 is 1 | 768 = 769; all three calls must log the
		// same labels.
		sugarlegend.BBBB(20, 2, 1 | 3 << 8);
		sugarlegend.BBBB(21, 2, 1 | 3 << 8);
		sugarlegend.BBBB(22, 2, 1 | 3 << 8);
		String labels = " {计费点名称=商城6元, 弹出时机=商店}";
		assertEquals(Arrays.asList("onEvent UIOpen" + labels, "onEvent UIConfirm" + labels,
				"onEvent UICancel" + labels), umeng());
	}

	@Test
	public void levelAnalyticsReachUmeng() {
		Robolectric.buildActivity(sugarlegend.class).setup();
		ShadowLog.clear();
		// Types 1 to 9 with level 7 must log these nine lines in this order; type 9 logs clickHELP
		// without the level.
		for (int type = 1; type <= 9; type++) {
			sugarlegend.BBBD(type, 7);
		}
		assertEquals(Arrays.asList("startLevel level-7", "finishLevel level-7", "failLevel level-7",
				"onEvent useItem1 level-7", "onEvent useItem2 level-7", "onEvent useItem3 level-7",
				"onEvent useItem4 level-7", "onEvent useItem5 level-7", "onEvent clickHELP"), umeng());
	}
}
