/*
 * Tests the push-ad flow under Robolectric: FunctionUtils turns an ad JSON array into a
 * notification, and tapping it starts DownloadApkService, whose download shows progress, then
 * opens the system installer and records the package in the installed info file. A local
 * HttpServer on a free port serves the icon and an APK that stalls halfway, so a test can inspect
 * the download in progress before releasing the rest. Native graphics mode lets notification views
 * be inflated and their drawables inspected.
 */
package com.melvolin.til;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kx.kxxl.R;
import com.melvolin.constant.Constants;
import com.melvolin.constant.FileConstants;
import com.melvolin.object.AppInfo;
import com.melvolin.service.DownloadApkService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAdTest {
	/**
	 * 64 KiB of the byte 7, so the saved file can be compared byte for byte; the server always
	 * announces this full length, even when it sends less.
	 */
	private static final byte[] APK = new byte[64 * 1024];
	/**
	 * Holds the /app.apk handler after the first half; each test gets a new latch, and tearDown
	 * opens it too so no server thread stays blocked.
	 */
	private final CountDownLatch apkRest = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Application app;
	private NotificationManager notifications;
	private String apkPath;
	private File installed;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(APK, (byte) 7);
		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			// Read from the source tree by a relative path, so the tests must run from the module
			// folder.
			byte[] png = Files.readAllBytes(new File("src/main/res/drawable/default_notification_app_icon.png").toPath());
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		// Sends half the APK, then the rest once the test lets it (/app.apk) or never (/broken.apk).
		server.createContext("/", exchange -> {
			OutputStream body = exchange.getResponseBody();
			// Paths not ending in .apk get 404 with the same body, as /none.png does below, which
			// leaves the notification on its default icon.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".apk") ? 200 : 404, APK.length);
			body.write(APK, 0, APK.length / 2);
			body.flush();
			try {
				// /broken.apk closes after 32768 of the announced 65536 bytes, so the client's
				// download fails.
				if (exchange.getRequestURI().getPath().equals("/app.apk")) {
					apkRest.await();
					body.write(APK, APK.length / 2, APK.length / 2);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		// Matches the ad's packageName and ver 3: <external
		// storage>/melvolin/com.example.candy_3.apk.
		apkPath = DownloadUtils.getInstance(app).getApkDownloadFilePath("com.example.candy", 3);
		installed = new File(Environment.getExternalStorageDirectory(), FileConstants.FILE_ROOT + "/" + FunctionUtils.installedInfoFile);
		// NotiUitl keeps the first context it is given, Config the first debug file: each test has new ones.
		for (Field instance : new Field[] {NotiUitl.class.getDeclaredField("mInstance"), Config.class.getDeclaredField("instance")}) {
			// Both fields are found by name and set to null, so the next getInstance builds a new
			// instance.
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void tearDown() {
		apkRest.countDown();
		server.stop(0);
	}

	private String ad(int id, String key, String path) {
		// Builds a one-ad JSON array; the key is checked against the host's JPUSH_APPKEY metadata,
		// which kxpushkey passes and otherkey fails, as the tests below show.
		return "[{id:" + id + ", name:'Candy', content:'Play now', type:'download', key:'" + key
				+ "', url:'" + base + path + "', imgurl:'" + base + "/icon.png', packageName:'com.example.candy', ver:3}]";
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so
		// messages from background threads get handled; a timeout fails the final assert.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private View shown(int id) {
		// Inflates the first active notification's contentView into a scratch FrameLayout to read
		// what would be shown; with several notifications only index 0 is checked.
		return notifications.getActiveNotifications()[0].getNotification().contentView.apply(app, new FrameLayout(app)).findViewById(id);
	}

	private Intent postAdAndTap(String path) throws Exception {
		FunctionUtils.getInstance(app).showPushNotify(ad(7, "kxpushkey", path));
		await(() -> notifications.getActiveNotifications().length == 1);
		// The intent saved in contentIntent is what a tap on the notification would start.
		return shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
	}

	@Test
	public void pushAdWithAppKeyBecomesNotificationThatOpensDownloadService() throws Exception {
		// The last assert reads a line written through Logger, which logs only when Config allows,
		// so this debug file must exist before Config first loads.
		FileUtils.getDebugFile().getParentFile().mkdirs();
		Files.write(FileUtils.getDebugFile().toPath(), "d=l".getBytes());
		Intent tap = postAdAndTap("/app.apk");
		StatusBarNotification posted = notifications.getActiveNotifications()[0];
		// The notification id is the ad's id.
		assertEquals(7, posted.getId());
		assertEquals("Candy", ((TextView) shown(R.id.title)).getText().toString());
		assertEquals("Play now", ((TextView) shown(R.id.text)).getText().toString());
		// The icon must come from the downloaded image, not the default drawable, and that image
		// is cached under the ad id.
		assertNotEquals(R.drawable.default_notification_app_icon,
				shadowOf(((ImageView) shown(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertTrue(new File(Constants.APP_ICONS_PATH, "7").length() > 0);
		assertEquals(DownloadApkService.class.getName(), tap.getComponent().getClassName());
		assertEquals("com.example.candy", ((AppInfo) tap.getSerializableExtra("bundle_app_info")).getPackageName());
		assertTrue(ShadowLog.getLogsForTag(FunctionUtils.TAG).stream().anyMatch(l -> l.msg.equals("AD_INFO_AD_TYPE_DOWNLOAD")));
	}

	@Test
	public void pushAdKeyCheckDefaultIconAndTextLayout() throws Exception {
		FunctionUtils.getInstance(app).showPushNotify(ad(8, "otherkey", "/app.apk"));
		// After the main looper is drained, an ad whose key fails the check has posted nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.getActiveNotifications().length);

		// showPushNotifyFirst posts despite the key; the icon URL now gets 404, so the default
		// icon is used.
		FunctionUtils.getInstance(app).showPushNotifyFirst(ad(8, "otherkey", "/app.apk").replace("/icon.png", "/none.png"));
		await(() -> notifications.getActiveNotifications().length == 1);
		assertEquals(8, notifications.getActiveNotifications()[0].getId());
		assertEquals(R.drawable.default_notification_app_icon,
				shadowOf(((ImageView) shown(R.id.icon)).getDrawable()).getCreatedFromResId());

		// An ad of type text gets the other layout.
		FunctionUtils.getInstance(app).showPushNotifyFirst(ad(9, "otherkey", "/app.apk").replace("download", "text"));
		await(() -> notifications.getActiveNotifications().length == 2);
		assertEquals(R.layout.customer_notitfication_layout,
				shadowOf(notifications).getNotification(9).contentView.getLayoutId());

		// A host without JPUSH_APPKEY keeps the ad's own key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("JPUSH_APPKEY");
		// The same call that posted nothing above now posts a third notification.
		FunctionUtils.getInstance(app).showPushNotify(ad(10, "otherkey", "/app.apk"));
		await(() -> notifications.getActiveNotifications().length == 3);
	}

	@Test
	public void downloadServiceDownloadsWithProgressThenInstalls() throws Exception {
		Intent tap = postAdAndTap("/app.apk");
		// Runs the service as a tap on the notification would, with flags 0 and startId 1.
		Robolectric.buildService(DownloadApkService.class, tap).create().startCommand(0, 1);
		// Waits until ad notification 7 is gone and a single notification with another id, the
		// download's, is shown.
		await(() -> notifications.getActiveNotifications().length == 1
				&& notifications.getActiveNotifications()[0].getId() != 7);
		assertEquals("Candy", ((TextView) shown(R.id.title)).getText().toString());
		assertTrue(((TextView) shown(R.id.text)).getText().toString().endsWith("%"));
		// While the server stalls, only the .tmp file exists; the APK path appears only after the
		// full body is renamed.
		assertFalse(new File(apkPath).exists());

		// Releases the second half of the body.
		apkRest.countDown();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apkPath, installer.getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(new File(apkPath).toPath()));
		// Completion cancels the progress notification, and the ad notification is already gone.
		assertEquals(0, notifications.getActiveNotifications().length);
		// One packageName&ver line, appended when the installer was started.
		assertEquals(Arrays.asList("com.example.candy&3"), Files.readAllLines(installed.toPath()));

		// The APK is there now: the next tap goes straight to the installer.
		Robolectric.buildService(DownloadApkService.class, tap).create().startCommand(0, 2);
		// This is checked without waiting, so the installer here starts within startCommand; the
		// first installer intent was already taken above.
		assertEquals(apkPath, shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void failedDownloadLeavesNoApkAndSaysSo() throws Exception {
		Intent tap = postAdAndTap("/broken.apk");
		Robolectric.buildService(DownloadApkService.class, tap).create().startCommand(0, 1);
		// Failure leaves the download notification showing the fail text.
		await(() -> notifications.getActiveNotifications().length == 1
				&& "下载失败".equals(((TextView) shown(R.id.text)).getText().toString()));
		assertFalse(new File(apkPath).exists());
		// Neither the APK nor its .tmp file may remain, and no installer is started.
		assertFalse(new File(apkPath + ".tmp").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void hasInstalledReadsInstalledInfoFileAndPackageManager() throws Exception {
		installed.getParentFile().mkdirs();
		// Overwrites the installed info file with one recorded package at version 3.
		FileWriter writer = new FileWriter(installed);
		writer.write("com.example.recorded&3\n");
		writer.close();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = "com.example.phone";
		packageInfo.versionCode = 5;
		// Registers a second package, with version 5, directly with the package manager.
		shadowOf(app.getPackageManager()).installPackage(packageInfo);

		FunctionUtils functions = FunctionUtils.getInstance(app);
		// A package counts as installed when its recorded or installed version is at least the one
		// asked for: 3 covers 2 but not 4, 5 covers 5 but not 6, and an unknown package does not
		// count.
		assertTrue(functions.hasInstalled(appInfo("com.example.recorded", 2)));
		assertFalse(functions.hasInstalled(appInfo("com.example.recorded", 4)));
		assertTrue(functions.hasInstalled(appInfo("com.example.phone", 5)));
		assertFalse(functions.hasInstalled(appInfo("com.example.phone", 6)));
		assertFalse(functions.hasInstalled(appInfo("com.example.absent", 1)));
	}

	/**
	 * Sets only the two fields these checks use.
	 */
	private static AppInfo appInfo(String packageName, int ver) {
		AppInfo info = new AppInfo();
		info.setPackageName(packageName);
		info.setVer(ver);
		return info;
	}
}
