/*
 * Robolectric tests of the app update, run against the GWebServer that
 * DataSendActivityTest.server() returns and that tearDown stops. offer puts an APK in the server
 * store under program/<package>/<version>, and the server answers with the newest version folder
 * above the version the request names. The first test goes through the menu check, the download
 * and the installer intent; the second runs the update service that the main list starts and
 * follows its notification.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.GWebServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Only these bytes are compared after the download.
	 */
	private static final byte[] APK = {'P', 'K', 3, 4, 1, 2, 3};
	private GWebServer mServer;
	private File mBase;

	@Before
	public void setUp() throws Exception {
		mServer = DataSendActivityTest.server();
		mBase = new File(Phone.storage(), "GWEB/YBM");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void offer(String pVersion) throws Exception {
		// The folder name is the version the server compares part by part as numbers, so 1.2.0
		// ranks above 1.0.0.
		File dir = new File(mServer.store(), "program/jp.co.dradelor.gweb.reinforcement.ybm/" + pVersion);
		assertTrue(dir.mkdirs());
		// The server sends the first file of the chosen folder under its own name, which the test
		// expects to find as Update/ybm-<version>.apk.
		Files.write(new File(dir, "ybm-" + pVersion + ".apk").toPath(), APK);
	}

	private static void assertInstalls(Intent pIntent, File pApk) {
		assertEquals(Intent.ACTION_VIEW, pIntent.getAction());
		assertEquals("application/vnd.android.package-archive", pIntent.getType());
		assertEquals(pApk.getPath(), pIntent.getData().getPath());
	}

	/**
	 * With only 1.0.0 offered, the check shows the no-update toast; once 1.2.0 is also offered,
	 * the check asks to download, and yes stores the file and starts the installer.
	 */
	@Test
	public void versionCheckSaysNoUpdateOrDownloadsAndStartsTheInstaller() throws Exception {
		offer("1.0.0");
		Activity main = MainListActivityTest.start();
		shadowOf(main).clickMenuItem(4);
		Phone.whileBusy();
		assertEquals(main.getString(R.string.update_dialog_message_no_update), ShadowToast.getTextOfLatestToast());

		offer("1.2.0");
		shadowOf(main).clickMenuItem(4);
		Phone.whileBusy();
		assertEquals(main.getString(R.string.update_dialog_message_confirm_download), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.whileBusy();
		File apk = new File(mBase, "Update/ybm-1.2.0.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertInstalls(shadowOf(main).getNextStartedActivity(), apk);
	}

	/** Runs the update service the main list started, as Android would. */
	private static void run(Intent pIntent) {
		// handleIntent runs the service's work on the test thread, so the asserts after run see
		// its files and notifications.
		Robolectric.buildIntentService(UpdateAppService.class, pIntent).create().handleIntent();
	}

	/**
	 * With nothing offered, the service posts nothing. With 2.0 offered, a new start downloads the
	 * file and posts one notification; running the intent held in its contentIntent through the
	 * service then starts the installer and removes the notification.
	 */
	@Test
	public void theMainListsUpdateServiceNotifiesADownloadAndItsTapInstalls() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		MainListActivityTest.start();
		run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(0, shadowOf(notifications).size());

		offer("2.0");
		MainListActivityTest.start();
		run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(1, shadowOf(notifications).size());
		Notification downloaded = shadowOf(notifications).getAllNotifications().get(0);
		File apk = new File(mBase, "Update/ybm-2.0.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

		run(shadowOf(downloaded.contentIntent).getSavedIntent());
		assertInstalls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), apk);
		assertEquals(0, shadowOf(notifications).size());
	}
}
