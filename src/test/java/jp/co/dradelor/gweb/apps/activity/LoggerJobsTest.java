/*
 * Robolectric tests of the jobs that talk to a logger over Bluetooth: choosing a device, loading
 * measurement sets into row folders, uploading them in photo mode, clearing the logger's memory
 * and starting a measurement. Each test loads a logger from a temporary text file that holds its
 * name, address, block count and sets, and the test server provides the device list agmta.csv.
 * chosen saves a device so that jobs skip device select. listed waits for the set list, and
 * imported and access wait for the next screen's first message.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.cell;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.dialog;
import static jp.co.dradelor.gweb.apps.activity.MainListActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.GWebServer;
import stubs.Logger;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class LoggerJobsTest {
	static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Holds a name, the address without colons, a serial and further fields. It is written as
	 * Shift_JIS both on the server and in the local list.
	 */
	static final String DEVICES = "YBM-01,001122334455,SN0001,0,\r\n";
	/** Two data sets; the second one's point has day 40, which the pile check refuses. */
	static final String SETS = "set=0001 PILE-ID-00001\ngps=202401150930 35.68123600 139.76712500\n"
			+ "pile=1 5 240115093000 A1 1\npoint=15 093001 1200 350 40 60 120 0\npoint=15 093002 1300 360 41 61 121 0\n"
			+ "set=0002 PILE-ID-00002\npile=1 1 240116080000 B2 1\npoint=40 080001 900 300 30 50 100 0\n";
	private GWebServer mServer;
	private File mBase;

	@Before
	public void setUp() throws Exception {
		mServer = DataSendActivityTest.server();
		mBase = new File(Phone.storage(), "GWEB/YBM");
		Files.write(new File(mServer.store(), "agmta.csv").toPath(), DEVICES.getBytes("Shift_JIS"));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** A logger within reach holding pSets in a memory of pBlocks blocks. */
	static Logger logger(String pSets, int pBlocks) throws Exception {
		// The name contains GWEB-YBM, which discovery needs in order to list it, and the address
		// matches DEVICES.
		return logger("GWEB-YBM-0001", ADDRESS, pSets, pBlocks);
	}

	private static Logger logger(String pName, String pAddress, String pSets, int pBlocks) throws Exception {
		File data = File.createTempFile("logger", ".txt");
		// Each call writes a new file, and the tests rely on a later call replacing what the
		// logger in reach holds.
		Files.write(data.toPath(), ("name=" + pName + "\naddress=" + pAddress + "\nblocks=" + pBlocks + "\n" + pSets)
				.getBytes(StandardCharsets.UTF_8));
		return Logger.load(data);
	}

	/** The main list of a phone that has chosen the logger before (device list and saved address). */
	private Activity chosen(Bundle pExtras) throws Exception {
		// The first launch only supplies a context for loading and saving settings. The screen
		// returned is a later start, so it reads the saved address.
		Activity main = Phone.launch(pExtras);
		File list = new File(mBase, "Settings/AGMTA.LIST");
		Files.write(list.toPath(), DEVICES.getBytes("Shift_JIS"));
		DataSystem system = DataSystemAccess.loadSystemSettings(main, "YBM", "");
		system.setBluetoothDeviceAddress(ADDRESS);
		assertTrue(DataSystemAccess.UpdateSystemData(system));
		// With extras the app runs in photo mode, so the main list is relaunched with them.
		return pExtras == null ? MainListActivityTest.start() : Phone.launch(pExtras);
	}

	private static Activity listed(Activity pMain) {
		pMain.findViewById(R.id.MainListBtnYBMLoad).performClick();
		Activity select = Phone.next(pMain);
		assertTrue(select instanceof ConstructionSelectActivity);
		// Waits on the import button's enabled state as the sign that the set list has been read.
		Phone.until(() -> select.findViewById(R.id.construction_select_import).isEnabled());
		return select;
	}

	private static boolean told() {
		// Progress dialogs stay up while a job runs, so only a dialog that is not a progress
		// dialog counts as the screen telling something.
		return dialog() != null && dialog().isShowing() && !(dialog() instanceof android.app.ProgressDialog);
	}

	/** Follows to the next screen and runs it until it asks or tells something. */
	private static Activity untilTold(Activity pFrom, Class<?> pScreen) {
		Activity next = Phone.next(pFrom);
		assertTrue(pScreen.isInstance(next));
		Phone.until(LoggerJobsTest::told);
		return next;
	}

	private static Activity imported(Activity pSelect) {
		pSelect.findViewById(R.id.construction_select_import).performClick();
		return untilTold(pSelect, ConstructionResultActivity.class);
	}

	/** Picks the first logger the device select lists and waits until the link test has passed. */
	private static void choose(Activity pBt) {
		choose(pBt, 0);
		// Device select finishes only after the link test succeeds, so waiting for it confirms the
		// choice.
		Phone.until(pBt::isFinishing);
	}

	/** Picks a listed logger and tries the link. */
	private static void choose(Activity pBt, int pIndex) {
		RadioGroup group = (RadioGroup) pBt.findViewById(R.id.bt_select_device_group);
		// Radio buttons appear as the list is built, so the index is checked only once that many
		// exist.
		Phone.until(() -> group.getChildCount() > pIndex);
		group.check(pIndex);
		pBt.findViewById(R.id.bt_select_select).performClick();
	}

	/** Opens device select from the main list; discovery finds none of the list, so the list from file is shown. */
	private static Activity deviceList() throws Exception {
		Activity main = MainListActivityTest.start();
		// Menu item 6 opens device select through one intermediate screen, hence the two next
		// calls.
		shadowOf(main).clickMenuItem(6);
		Activity bt = Phone.next(Phone.next(main));
		Phone.until(LoggerJobsTest::told);
		assertEquals(bt.getString(R.string.bt_select_dialog_message_bt_none2), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		return bt;
	}

	@Test
	public void deviceSelectDownloadsTheListDiscoversTestsTheLinkAndSavesTheAddress() throws Exception {
		logger(SETS, 100);
		Activity main = MainListActivityTest.start();
		shadowOf(main).clickMenuItem(6);
		Activity bt = Phone.next(Phone.next(main));
		assertTrue(bt instanceof BtSelectActivity);
		RadioGroup group = (RadioGroup) bt.findViewById(R.id.bt_select_device_group);
		Phone.until(() -> group.getChildCount() > 0);
		// Opening device select downloads agmta.csv from the server into Settings/AGMTA.LIST.
		assertTrue(new File(mBase, "Settings/AGMTA.LIST").isFile());
		assertEquals("YBM-01", ((RadioButton) group.getChildAt(0)).getText().toString());

		// Pressing select with nothing chosen only asks for a device.
		bt.findViewById(R.id.bt_select_select).performClick();
		assertEquals(bt.getString(R.string.bt_select_dialog_message_bt_select_device), message(dialog()));
		choose(bt);
		Activity back = Phone.next(bt);
		assertTrue(back instanceof ConstructionSelectActivity);
		assertEquals(ADDRESS, DataSystemAccess.loadSystemSettings(back, "YBM", "").getBluetoothDeviceAddress());
	}

	@Test
	public void deviceSelectWithTheServerDownTriesTheListOnceAndLeavesTheUnknownLoggerOut() throws Exception {
		logger(SETS, 100);
		// No local AGMTA.LIST exists and the download fails, so the logger in reach is not offered
		// and the none message follows.
		mServer.stop();
		Activity main = MainListActivityTest.start();
		shadowOf(main).clickMenuItem(6);
		Activity bt = Phone.next(Phone.next(main));
		Phone.until(LoggerJobsTest::told);
		assertEquals(bt.getString(R.string.bt_select_dialog_message_bt_none2), message(dialog()));
	}

	@Test
	public void deviceSelectFromTheListTellsAFailedLinkAndPutsTheLastUsedFirstAfterARestart() throws Exception {
		// the list's second logger is within reach, but discovery leaves it out (its name lacks GWEB-YBM)
		logger("YBM-OLD", "00:11:22:33:44:66", SETS, 100);
		// YBM-02's address matches no logger in reach. YBM-03's address equals the one loaded
		// above with its colons removed.
		String devices = "YBM-02,009988776655,,0,\r\nYBM-03,001122334466,,0,\r\n";
		Files.write(new File(mServer.store(), "agmta.csv").toPath(), devices.getBytes("Shift_JIS"));
		Activity bt = deviceList();
		choose(bt, 0);
		Phone.until(LoggerJobsTest::told);
		// The failed link leaves the saved address empty.
		assertEquals(bt.getString(R.string.bt_select_message_device_connect_error), message(dialog()));
		assertEquals("", DataSystemAccess.loadSystemSettings(bt, "YBM", "").getBluetoothDeviceAddress());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		choose(bt, 1);
		Phone.until(bt::isFinishing);
		assertEquals("00:11:22:33:44:66", DataSystemAccess.loadSystemSettings(bt, "YBM", "").getBluetoothDeviceAddress());

		// After a fresh start the logger that was last linked is listed first, ahead of YBM-02.
		RadioGroup group = (RadioGroup) deviceList().findViewById(R.id.bt_select_device_group);
		Phone.until(() -> group.getChildCount() > 1);
		assertEquals("YBM-03", ((RadioButton) group.getChildAt(0)).getText().toString());
	}

	@Test
	public void loadListsImportsChecksThePilesAndShowsTheNewRowsWithTheMemoryUse() throws Exception {
		// Three blocks of memory: the two sets fill all three, giving 100.00% use after loading.
		// With 100 blocks the same sets give 3.00%, as in the memory clear tests.
		logger(SETS, 3);
		Activity select = listed(chosen(null));
		ListView sets = (ListView) select.findViewById(R.id.construction_select_data_list);
		assertEquals(2, sets.getCount());
		CheckBox first = (CheckBox) sets.getAdapter().getView(0, null, sets).findViewById(0);
		assertEquals("PILE-ID-00001", first.getText().toString());
		// With every set released, import has to refuse with a no-selection message.
		select.findViewById(R.id.construction_select_allrelease).performClick();
		select.findViewById(R.id.construction_select_import).performClick();
		assertEquals(select.getString(R.string.construction_select_message_no_selected_data), message(dialog()));
		select.findViewById(R.id.construction_select_allselect).performClick();

		Activity result = imported(select);
		// The load ends with an error because the second set's point carries day 40.
		assertEquals(result.getString(R.string.construction_result_message_convert_finish_error), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		result.findViewById(R.id.construction_result_previous).performClick();
		Activity main = Phone.next(result);

		// The sets were logged on different days, which gives two date folders. listFiles order is
		// unspecified, so both folders are checked for set one's folder.
		File[] dates = new File(mBase, "Data").listFiles();
		assertEquals(2, dates.length);
		File one = new File(dates[0], "PILE-ID-00001").isDirectory() ? new File(dates[0], "PILE-ID-00001") : new File(dates[1], "PILE-ID-00001");
		for (String name : new String[] {"PILE-ID-00001.gps", "PILE-ID-00001.res", "PILE-ID-00001.mtd", "PILE-ID-00001.agm",
				"PILE-ID-00001001.005", "PILE-ID-00001.crp"}) {
			assertTrue(name, new File(one, name).isFile());
		}
		assertEquals(120, new File(one, "PILE-ID-00001001.005").length());
		// Set one passed the check, so its folder has no Error.sts. The refused set's row carries
		// the error status instead.
		assertFalse(new File(one, "Error.sts").exists());
		ListView rows = (ListView) main.findViewById(R.id.MainListBukkenList);
		assertEquals(2, rows.getCount());
		String status0 = cell(rows, 0, R.id.mainlist_dtl_status) + cell(rows, 1, R.id.mainlist_dtl_status);
		assertTrue(status0.contains(main.getString(R.string.mainlist_status_error)));
		assertTrue(status0.contains(main.getString(R.string.mainlist_status_notsend)));
		TextView use = (TextView) main.findViewById(R.id.MainListTextDataUse);
		assertEquals("100.00%", use.getText().toString());
		// Use at 100.00% turns the figure red and raises the memory warning with that value in
		// {0}.
		assertEquals(Color.RED, use.getCurrentTextColor());
		assertEquals(main.getString(R.string.mainlist_message_memory_use_warning).replace("{0}", "100.00"), message(dialog()));
	}

	@Test
	public void aListedSetTheLoggerNoLongerHoldsEndsTheLoadAsAFailure() throws Exception {
		logger(SETS, 100);
		Activity select = listed(chosen(null));
		// The logger now holds only the first set, so the second set, which is still listed,
		// cannot be read when importing.
		logger(SETS.substring(0, SETS.indexOf("set=0002")), 100);
		Activity result = imported(select);
		assertEquals(result.getString(R.string.construction_result_message_convert_finish_error), message(dialog()));
	}

	@Test
	public void photoModeOffersTheLoadAndUploadsEachImportedSet() throws Exception {
		logger(SETS.substring(0, SETS.indexOf("set=0002")), 100);
		Bundle extras = new Bundle();
		// These extras put the app in photo mode: work and data folders under Photo, plus project
		// fields each set to P- and the key name, e.g. ProjectNm becomes P-ProjectNm.
		extras.putString("WorkPath", Phone.storage() + "/Photo/Work/");
		File photoData = new File(Phone.storage(), "Photo/Data");
		extras.putString("DataPath", photoData.getPath() + "/");
		for (String key : new String[] {"UniqueId", "UserId", "ProjectNo", "ProjectNm", "ProjectAddress", "TantoName"}) {
			extras.putString(key, "P-" + key);
		}
		Activity main = chosen(extras);
		// In photo mode the main list offers the load straight away.
		assertEquals(main.getString(R.string.mainlist_message_confirm_file_load), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity select = Phone.next(main);
		Phone.until(() -> select.findViewById(R.id.construction_select_import).isEnabled());
		Activity result = imported(select);
		assertEquals(result.getString(R.string.construction_result_message_convert_finish_normal), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		main = Phone.next(result);

		File[] dates = photoData.listFiles();
		assertEquals(1, dates.length);
		// Each imported set is uploaded at once, so its folder gets the Sended marker and the
		// server records the project name sent with it.
		assertTrue(new File(dates[0], "PILE-ID-00001/Sended").isFile());
		File[] got = DataSendActivityTest.arrivals(mServer, "PILE-ID-00001");
		assertEquals(1, got.length);
		assertTrue(new File(got[0], "PILE-ID-00001001.005").isFile());
		assertTrue(DataSendActivityTest.mode(got[0]).contains("pprojname=P-ProjectNm"));
		ListView rows = (ListView) main.findViewById(R.id.MainListBukkenList);
		assertEquals(main.getString(R.string.mainlist_status_complete), cell(rows, 0, R.id.mainlist_dtl_status));
	}

	private static Activity access(Activity pMain) {
		return untilTold(pMain, BtAccessActivity.class);
	}

	@Test
	public void memoryClearConfirmsWithTheUseAndEmptiesTheLoggerOrLeavesIt() throws Exception {
		Logger logger = logger(SETS, 100);
		Activity main = chosen(null);
		main.findViewById(R.id.MainListBtnYBMMemCls).performClick();
		Activity access = access(main);
		// 3 of 100 blocks are in use, so {0} becomes 3.00%.
		assertEquals(access.getString(R.string.bt_access_message_memcl_confirm1).replace("{0}", "3.00%"), message(dialog()));
		// Declining leaves the logger untouched and returns to the main list.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertTrue(Phone.next(access) instanceof MainListActivity);
		assertEquals(2, logger.setCount());

		main = MainListActivityTest.start();
		// Menu item 11 starts the same memory clear.
		shadowOf(main).clickMenuItem(11);
		access = access(main);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation contains the use percentage, so waiting for a message without % skips
		// past it to the result.
		Phone.until(() -> told() && !message(dialog()).contains("%"));
		assertEquals(access.getString(R.string.bt_access_message_memcl_comp1), message(dialog()));
		assertEquals(0, logger.setCount());
	}

	@Test
	public void memoryClearWithoutASavedDeviceChoosesOneAndKeepsItsAddress() throws Exception {
		logger(SETS, 100);
		Activity main = MainListActivityTest.start();
		main.findViewById(R.id.MainListBtnYBMMemCls).performClick();
		// With no saved address the job first passes through device select, by way of one
		// intermediate screen.
		Activity bt = Phone.next(Phone.next(main));
		assertTrue(bt instanceof BtSelectActivity);
		choose(bt);
		Activity access = access(bt);
		// The toast names the chosen logger with its address in full-width brackets.
		assertEquals("YBM-01（" + ADDRESS + "）を選択しました。", ShadowToast.getTextOfLatestToast());
		assertEquals(access.getString(R.string.bt_access_message_memcl_confirm1).replace("{0}", "3.00%"), message(dialog()));
		// The address chosen here is saved for later jobs.
		assertEquals(ADDRESS, DataSystemAccess.loadSystemSettings(access, "YBM", "").getBluetoothDeviceAddress());
	}

	@Test
	public void measurementStartIsConfirmedAndSetOnTheLogger() throws Exception {
		Logger logger = logger(SETS, 100);
		Activity main = chosen(null);
		// Menu item 8 asks for confirmation on the main list before the access screen opens.
		shadowOf(main).clickMenuItem(8);
		assertEquals(main.getString(R.string.mainlist_message_dtstart_confirm), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Activity access = access(main);
		assertEquals(access.getString(R.string.bt_access_message_dtstart_comp1), message(dialog()));
		// The logger now reports that it is measuring, and closing the message returns to the main
		// list.
		assertTrue(logger.measuring());
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(Phone.next(access) instanceof MainListActivity);
	}
}
