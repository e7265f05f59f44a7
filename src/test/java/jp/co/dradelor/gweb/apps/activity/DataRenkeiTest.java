/*
 * Robolectric tests of the data link flow. A row is first sent to the test server so that the
 * server holds an upload for kno K001. The main list's link button then opens the kno list, whose
 * row leads to search conditions, then a project list, and finally a link line that the server
 * records in photo/renkei.csv. The kno list also downloads a report and opens the local report
 * file list. Each test starts a fresh server and a row folder named by the current time, and stops
 * the server afterwards.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.dialog;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.message;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.GWebServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class DataRenkeiTest {
	private GWebServer mServer;
	private File mBase;
	private File mRow;

	@Before
	public void setUp() throws Exception {
		mServer = DataSendActivityTest.server();
		mBase = new File(Phone.storage(), "GWEB/YBM");
		// The folder name is the current time as yyMMddHHmmss, e.g. 260110093000, and the row
		// holds P1.csv under kno K001.
		mRow = row(mBase, new SimpleDateFormat("yyMMddHHmmss").format(new Date()), "K001", "P1.csv");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void write(File pFile, String pText) throws Exception {
		pFile.getParentFile().mkdirs();
		Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the row through the app, then opens the data link from the main list. */
	private Activity kobanList() {
		// The send has to finish first, because the kno list shows only what the server already
		// holds for this kno.
		Activity main = DataSendActivityTest.send(MainListActivityTest.start());
		main.findViewById(R.id.MainListBtnYBMRenkei).performClick();
		Activity list = Phone.next(main);
		assertTrue(list instanceof DataRenkeiKobanListActivity);
		// Waits for the list download to finish so that callers read complete rows.
		Phone.whileBusy();
		return list;
	}

	private static View rowView(Activity pScreen, int pList, int pRow) {
		ListView list = (ListView) pScreen.findViewById(pList);
		// Building the row view straight from the adapter lets tests read and click row widgets
		// without a layout pass.
		return list.getAdapter().getView(pRow, null, list);
	}

	private static String text(View pView, int pId) {
		return ((TextView) pView.findViewById(pId)).getText().toString();
	}

	private String arrived() throws Exception {
		Properties p = new Properties();
		// arrivals sorts the server's upload folders, so index 0 is always the same folder for
		// K001. The arrived value recorded there is the key that reports and links use later.
		try (FileInputStream in = new FileInputStream(new File(DataSendActivityTest.arrivals(mServer, "K001")[0], "request.properties"))) {
			p.load(in);
		}
		return p.getProperty("arrived");
	}

	@Test
	public void kobanListShowsWhatTheServerHoldsAndBackReturns() throws Exception {
		write(new File(mRow, "P2.csv"), "1\r\n");
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		// The asserts below expect the list's start date to come from P1.csv's modification time
		// and the end date from P2.csv's.
		assertTrue(new File(mRow, "P1.csv").setLastModified(day.parse("2026/01/10").getTime()));
		assertTrue(new File(mRow, "P2.csv").setLastModified(day.parse("2026/01/12").getTime()));
		Activity list = kobanList();
		ListView rows = (ListView) list.findViewById(R.id.DataRenkeiKobanListLstKobanList);
		assertEquals(1, rows.getCount());
		View row = rowView(list, R.id.DataRenkeiKobanListLstKobanList, 0);
		assertEquals("K001", text(row, R.id.DataRenkeiKobanListTvKoban));
		assertEquals("2026/01/10", text(row, R.id.DataRenkeiKobanListTvDateStart));
		assertEquals("2026/01/12", text(row, R.id.DataRenkeiKobanListTvDateEnd));
		list.findViewById(R.id.DataRenkeiKobanListBtnBack).performClick();
		assertTrue(Phone.next(list) instanceof MainListActivity);
	}

	@Test
	public void mainListChecksTheRowAndAnEmptyServerListSaysSoAndReturns() throws Exception {
		Activity main = MainListActivityTest.start();
		main.findViewById(R.id.MainListBtnYBMRenkei).performClick();
		// Without a Sended marker the row counts as unsent, so the link is refused before any
		// screen opens.
		assertEquals(main.getString(R.string.mainlist_message_error_renkei2), message(dialog()));

		// Marking the row as sent lets the link go ahead, but nothing was uploaded, so the server
		// has nothing to list.
		write(new File(mRow, "Sended"), "\r\n");
		main = MainListActivityTest.start();
		main.findViewById(R.id.MainListBtnYBMRenkei).performClick();
		Activity list = Phone.next(main);
		Phone.whileBusy();
		assertEquals(list.getString(R.string.data_renkei_koban_list_message_error_nodata), message(dialog()));
		// Closing the no-data message returns to the main list.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(Phone.next(list) instanceof MainListActivity);
	}

	@Test
	public void reportDownloadOpensItOrSaysNotFoundAndTheFileListShowsOpensAndDeletesIt() throws Exception {
		Activity list = kobanList();
		// The server keeps reports under the arrived value with each slash or colon turned into a
		// hyphen, e.g. 2026/01/10 09:30 becomes 2026-01-10 09-30.
		File onServer = new File(mServer.store(), "reports/K001/" + arrived().replaceAll("[/:]", "-") + "/report.pdf");
		write(onServer, "%PDF-1.4");
		View download = rowView(list, R.id.DataRenkeiKobanListLstKobanList, 0).findViewById(R.id.DataRenkeiKobanListBtnDownLoad);
		download.performClick();
		Phone.whileBusy();
		// The download lands in the row's Report folder and is then opened through a PDF view
		// intent.
		File report = new File(mRow, "Report/report.pdf");
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(report.getPath(), view.getData().getPath());
		// Deleting the server copy makes the second download report not found and start no viewer.
		assertTrue(onServer.delete());
		download.performClick();
		Phone.whileBusy();
		assertEquals(list.getString(R.string.report_file_list_message_error_file_not_found), message(dialog()));
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		// The file list works on the local copy, which still exists after the failed second
		// download.
		list.findViewById(R.id.DataRenkeiKobanListBtnFileDisp).performClick();
		Activity files = Phone.next(list);
		assertTrue(files instanceof ReportFileListActivity);
		View row = rowView(files, R.id.lstFileKanriLocalList, 0);
		assertEquals("report.pdf", text(row, R.id.txtFileKanriFileName));
		row.findViewById(R.id.BtnFileKanriDisp).performClick();
		assertEquals(report.getPath(), shadowOf(files).getNextStartedActivity().getData().getPath());
		row.findViewById(R.id.BtnFileKanriDel).performClick();
		assertTrue(message(dialog()).contains("report.pdf"));
		// Confirming the deletion removes the local file and empties the list. Going back still
		// shows the one kno row, since the server holds the upload.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(report.exists());
		assertEquals(0, ((ListView) files.findViewById(R.id.lstFileKanriLocalList)).getCount());
		files.findViewById(R.id.btnFileKanriBack).performClick();
		Activity back = Phone.next(files);
		assertEquals(1, ((ListView) back.findViewById(R.id.DataRenkeiKobanListLstKobanList)).getCount());
	}

	private Activity search() throws Exception {
		// Two syozoku rows and three projects. Only A-100 and A-200 share the number prefix A-,
		// and both of their dates fall after the 2026/01/01 start that searchFor sets.
		write(new File(mServer.store(), "photo/syozoku.csv"), "S1,本社,0\nS2,支店,1\n");
		write(new File(mServer.store(), "photo/projects.csv"),
				"U1,P001,A-100,駅前ビル,東京都千代田区,2026/01/10,5,2,S2\n"
				+ "U2,P002,A-200,駅前ビル別館,東京都港区,2026/02/01,3,1,S2\n"
				+ "U3,P003,B-300,倉庫,大阪府,2026/01/15,1,0,S1\n");
		Activity list = kobanList();
		rowView(list, R.id.DataRenkeiKobanListLstKobanList, 0).findViewById(R.id.DataRenkeiKobanListBtnSelect).performClick();
		Activity cond = Phone.next(list);
		assertTrue(cond instanceof DataRenkeiCondActivity);
		Phone.whileBusy();
		return cond;
	}

	private static Activity searchFor(Activity pCond, String pNo) {
		((DatePicker) pCond.findViewById(R.id.DataRenkeiCondDateStart)).updateDate(2026, 0, 1);
		((EditText) pCond.findViewById(R.id.DataRenkeiCondBukkenNo)).setText(pNo);
		// updateDate takes a zero-based month, so the start date set above is 2026/01/01.
		pCond.findViewById(R.id.DataRenkeiCondBtnSearch).performClick();
		Phone.whileBusy();
		// Returns null when the search opened no new screen, as happens when nothing matched.
		return Phone.next(pCond);
	}

	@Test
	public void searchListsTheSyozokuAndFindsProjectsOrSaysNoneAndALinkTheServerMissesIsTold() throws Exception {
		Activity cond = search();
		Spinner syozoku = (Spinner) cond.findViewById(R.id.DataRenkeiCondSpnSyozoku);
		assertTrue(syozoku.isShown());
		assertEquals(3, syozoku.getCount());
		assertEquals("支店", syozoku.getSelectedItem());

		// No project number starts with Z, so the search stays on the conditions screen and shows
		// the no-data message.
		assertEquals(null, searchFor(cond, "Z"));
		assertEquals(cond.getString(R.string.data_renkei_cond_message_error_nodata), message(dialog()));

		Activity projects = searchFor(cond, "A-");
		assertTrue(projects instanceof DataRenkeiPhotoListActivity);
		ListView rows = (ListView) projects.findViewById(R.id.DataRenkeiPhotoListLstProjectList);
		assertEquals(2, rows.getCount());
		View row = rowView(projects, R.id.DataRenkeiPhotoListLstProjectList, 0);
		assertEquals("A-100", text(row, R.id.DataRenkeiPhotoListTvProjectNo));
		assertEquals("駅前ビル", text(row, R.id.DataRenkeiPhotoListTvProjectNm));
		assertEquals("東京都千代田区", text(row, R.id.DataRenkeiPhotoListTvProjectAddress));

		// the server can't be reached when the user links a project
		mServer.stop();
		row.findViewById(R.id.DataRenkeiPhotoListBtnSelect).performClick();
		// The server is contacted only after the confirmation, and the failed contact leaves
		// photo/renkei.csv unwritten.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.whileBusy();
		assertEquals(projects.getString(R.string.data_renkei_photo_list_message_error_renkei), message(dialog()));
		assertFalse(new File(mServer.store(), "photo/renkei.csv").exists());
	}

	@Test
	public void linkRecordsTheProjectAndBackKeepsTheConditions() throws Exception {
		Activity cond = search();
		Activity projects = searchFor(cond, "A-2");
		// Going back from the project list has to restore the conditions that produced it.
		projects.findViewById(R.id.DataRenkeiPhotoListBtnBack).performClick();
		cond = Phone.next(projects);
		assertTrue(cond instanceof DataRenkeiCondActivity);
		assertEquals("A-2", ((EditText) cond.findViewById(R.id.DataRenkeiCondBukkenNo)).getText().toString());
		assertEquals(2026, ((DatePicker) cond.findViewById(R.id.DataRenkeiCondDateStart)).getYear());

		// A-2 matches only the U2 row, so the single result is P002.
		projects = searchFor(cond, "A-2");
		rowView(projects, R.id.DataRenkeiPhotoListLstProjectList, 0).findViewById(R.id.DataRenkeiPhotoListBtnSelect).performClick();
		assertEquals(projects.getString(R.string.data_renkei_photo_list_confirm_renkei), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.whileBusy();
		assertEquals(projects.getString(R.string.data_renkei_photo_list_message_complite), message(dialog()));
		// The recorded line holds the kno, the upload's arrived value, and then the project number
		// and unique id from the matched projects.csv row.
		assertEquals("K001," + arrived() + ",P002,U2\n",
				new String(Files.readAllBytes(new File(mServer.store(), "photo/renkei.csv").toPath()), StandardCharsets.UTF_8));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(Phone.next(projects) instanceof MainListActivity);
	}
}
