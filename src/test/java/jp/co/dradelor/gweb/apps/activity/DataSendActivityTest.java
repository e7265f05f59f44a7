/*
 * Robolectric tests of sending rows to the test server. Each row folder under GWEB/YBM is zipped,
 * encrypted and uploaded. On success a Sended marker file is written and the main list status
 * changes. The static helpers are shared with other tests: server starts a fresh server and points
 * the app at it, arrivals lists what it received per kno, and send drives the confirm, send and
 * return sequence.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.cell;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.dialog;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.message;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.GWebServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class DataSendActivityTest {
	private File mBase;
	private GWebServer mServer;

	/** Starts the server stand-in and points the app at it through its mode files. */
	static GWebServer server() throws Exception {
		Phone.prepare();
		// Each server gets its own temporary store, so uploads never carry over between tests.
		// gweb and pass are the credentials it accepts.
		GWebServer server = new GWebServer(Files.createTempDirectory("store").toFile(), "gweb", "pass");
		// start returns the server's address, which the mode files in phone storage pass to the
		// app.
		server.writeModeFiles(Phone.storage(), server.start());
		return server;
	}

	@Before
	public void setUp() throws Exception {
		mServer = server();
		mBase = new File(Phone.storage(), "GWEB/YBM");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The arrival folders the server holds for a kno. */
	static File[] arrivals(GWebServer pServer, String pKno) {
		File[] files = new File(pServer.store(), "uploads/" + pKno).listFiles();
		// A kno with no uploads yields an empty array instead of null, so callers can check the
		// length directly.
		files = files == null ? new File[0] : files;
		// Sorting by path gives callers a stable order, so each index names the same folder on
		// every run.
		java.util.Arrays.sort(files);
		return files;
	}

	/** The request lines the server recorded for an arrival. */
	static java.util.List<String> mode(File pArrival) throws java.io.IOException {
		return Files.readAllLines(new File(pArrival, "request.properties").toPath());
	}

	static Activity send(Activity pMain) {
		pMain.findViewById(R.id.MainListBtnYBMSend).performClick();
		// The positive button confirms the send. The sending screen then runs until it hands back
		// the main list, which is what this returns.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity sending = Phone.next(pMain);
		assertTrue(sending instanceof DataSendActivity);
		Phone.whileBusy();
		return Phone.next(sending);
	}

	@Test
	public void sendZipsEncryptsAndUploadsTheRowWithItsErrorFileAndErrorFolders() throws Exception {
		String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		// Error.sts and the Error folder make this an error row. That changes the confirmation
		// text and adds two more uploads.
		File dir = row(mBase, date, "K001", "P1.csv", "P2.csv", "Error.sts");
		File error = new File(mBase, "Error/e1");
		assertTrue(error.mkdirs());
		Files.write(new File(error, "ErrorInfo.txt").toPath(), "err\r\n".getBytes());

		Activity main = MainListActivityTest.start();
		main.findViewById(R.id.MainListBtnYBMSend).performClick();
		assertEquals("K001" + main.getString(R.string.mainlist_message_send_confirm_error), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity sending = Phone.next(main);
		Phone.whileBusy();
		main = Phone.next(sending);

		assertTrue(main instanceof MainListActivity);
		assertTrue(new File(dir, "Sended").isFile());
		ListView list = (ListView) main.findViewById(R.id.MainListBukkenList);
		assertEquals(main.getString(R.string.mainlist_status_error), cell(list, 0, R.id.mainlist_dtl_status));
		assertEquals(main.getString(R.string.mainlist_toast_send_comp) + "K001" + main.getString(R.string.mainlist_toast_send_comp_end),
				ShadowToast.getTextOfLatestToast());
		File[] got = arrivals(mServer, "K001");
		assertEquals(2, got.length);
		// The row's data goes up with mode udata and its Error.sts separately with mode
		// upileerror. The Error folder goes to the uerror kno and is then deleted locally.
		assertTrue(mode(got[0]).contains("mode=udata"));
		assertTrue(new File(got[0], "P1.csv").isFile() && new File(got[0], "P2.csv").isFile());
		assertTrue(mode(got[1]).contains("mode=upileerror"));
		assertTrue(new File(got[1], "Error.sts").isFile());
		assertEquals(1, arrivals(mServer, "uerror").length);
		assertFalse(error.exists());

		// A second send of a row that has its Sended marker stops at a toast and starts no screen.
		main.findViewById(R.id.MainListBtnYBMSend).performClick();
		assertEquals(main.getString(R.string.mainlist_toast_send_sended) + "K001" + main.getString(R.string.mainlist_toast_send_sended_end),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRowWithItsCrpIsSentAsItIsWithTheDateFolderKey() throws Exception {
		String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		File dir = row(mBase, date, "K002", "P1.csv");
		// Builds the crp ahead of time, keyed by GWeb plus the date folder name, e.g.
		// GWeb260110093000. Deleting the zip leaves only the crp, which is then sent as it is with
		// mode udatac.
		ZipUtil.ZipFilesOnly(dir.getPath() + "/", dir.getPath() + "/K002.zip", "K002", "SendSekouFile");
		new ComCrypt("GWeb" + date).EncryptFile(dir.getPath() + "/K002.zip", dir.getPath() + "/K002.crp");
		assertTrue(new File(dir, "K002.zip").delete());

		Activity main = send(MainListActivityTest.start());

		assertTrue(new File(dir, "Sended").isFile());
		File[] got = arrivals(mServer, "K002");
		assertEquals(1, got.length);
		assertTrue(new File(got[0], "P1.csv").isFile());
		assertTrue(mode(got[0]).contains("mode=udatac"));
		assertEquals(main.getString(R.string.mainlist_status_complete),
				cell((ListView) main.findViewById(R.id.MainListBukkenList), 0, R.id.mainlist_dtl_status));
	}

	@Test
	public void aRefusedOrUnreachableUploadIsToldAndWritesNoSentMarker() throws Exception {
		// the app is given a password the server refuses
		new GWebServer(mServer.store(), "gweb", "wrong").writeModeFiles(Phone.storage(), mServer.url());
		File dir = row(mBase, new SimpleDateFormat("yyMMddHHmmss").format(new Date()), "K003", "P1.csv");
		Activity main = MainListActivityTest.start();
		main.findViewById(R.id.MainListBtnYBMSend).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity sending = Phone.next(main);
		Phone.whileBusy();

		// The refusal message fills {0} with the kno, so the whole message can be compared.
		assertEquals(sending.getString(R.string.datasend_message_result_error).replace("{0}", "K003"), message(dialog()));
		assertFalse(new File(dir, "Sended").exists());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		main = Phone.next(sending);
		assertTrue(main instanceof MainListActivity);

		// With the server stopped the upload cannot connect. That message fills its placeholder
		// with a detail the test cannot know, so only the text before the first brace is compared.
		mServer.stop();
		main.findViewById(R.id.MainListBtnYBMSend).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sending = Phone.next(main);
		Phone.whileBusy();
		assertTrue(message(dialog()).startsWith(sending.getString(R.string.datasend_message_result_failure).split("\\{")[0]));
		// Neither failure writes a Sended marker, so the row stays sendable.
		assertFalse(new File(dir, "Sended").exists());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(Phone.next(sending) instanceof MainListActivity);
	}
}
