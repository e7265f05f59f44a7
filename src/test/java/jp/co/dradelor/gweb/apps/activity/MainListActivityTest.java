/*
 * Robolectric tests that lay out data folders under GWEB/YBM in device storage, start the main
 * list screen and check its rows, the folders and settings file it creates, the move of old data
 * folders into Trash, the exit paths, the password toggle of retry mode and the row context menu.
 * TrashBoxActivityTest and UpdateTest also import the static helpers row, start, cell, dialog and
 * message, so changing them changes those tests too. setUp calls Phone.prepare and fixes mBase and
 * mToday before any folder is built.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {
	/**
	 * Root of the app's folders; Data, Trash, Work/Send and GWEB.Setting are all resolved against
	 * it.
	 */
	private File mBase;
	/**
	 * Start time of the test as twelve yyMMddHHmmss digits, the same form the data folder names
	 * use; the first test rebuilds the list's date and time cells from these digits.
	 */
	private String mToday;

	@Before
	public void setUp() {
		Phone.prepare();
		mBase = new File(Phone.storage(), "GWEB/YBM");
		mToday = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
	}

	/** Data/<date>/<kouban>/ with the given files. */
	static File row(File pBase, String pDate, String pKouban, String... pFiles) throws IOException {
		// The date folder name holds the whole timestamp, so two rows share a date folder only
		// when they are given the same string.
		File dir = new File(pBase, "Data/" + pDate + "/" + pKouban);
		// mkdirs gives false for a folder that already exists, so the isDirectory check lets a
		// second row under an existing date folder pass.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		for (String name : pFiles) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write("1\r\n".getBytes());
			}
		}
		// Returns the kouban folder; TrashBoxActivityTest takes its parent so it can move the
		// whole date folder.
		return dir;
	}

	static MainListActivity start() {
		return (MainListActivity) Phone.launch(null);
	}

	static String cell(ListView pList, int pRow, int pId) {
		// Builds the row view from the adapter with no view to recycle, so a cell can be read
		// without the list being laid out.
		View row = pList.getAdapter().getView(pRow, null, pList);
		return ((TextView) row.findViewById(pId)).getText().toString();
	}

	static AlertDialog dialog() {
		// Idles first so a dialog the last step posted is shown; the result is the most recently
		// shown dialog, which may be one already answered if the step showed none.
		Phone.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog pDialog) {
		return shadowOf(pDialog).getMessage().toString();
	}

	/**
	 * K001 is today's and stays, K002 is the one folder old enough to be moved, and K003 is a day
	 * old and stays with the error status. The 101 trash folders are one more than the default
	 * maximum of 100 that the settings screen shows.
	 */
	@Test
	public void startLoadsSettingsListsRowsAndMovesExpiredFoldersToTrash() throws IOException {
		// The test expects honsu 2 from the two P*.csv files and the complete status from this set
		// of files.
		row(mBase, mToday, "K001", "P1.csv", "P2.csv", "K001.RES", "K001.GPS", "Sended");
		row(mBase, "240101090000", "K002", "P1.csv");
		String yesterday = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - 86400000L));
		row(mBase, yesterday, "K003", "P1.csv", "Error.sts");
		// String.format gives 00 to 99 and then 100, so the last folder name has 13 digits where
		// the others have 12.
		for (int i = 0; i < 101; i++) {
			assertTrue(new File(mBase, "Trash/2301010000" + String.format("%02d", i) + "/K").mkdirs());
		}

		MainListActivity screen = start();

		assertTrue(new File(mBase, "GWEB.Setting").isFile());
		for (String dir : new String[] {"Data", "Error", "Work/Send", "Settings", "Trash"}) {
			assertTrue(dir, new File(mBase, dir).isDirectory());
		}
		ListView list = (ListView) screen.findViewById(R.id.MainListBukkenList);
		// Two rows are left, newest first: K001, then K003.
		assertEquals(2, list.getCount());
		assertEquals("K001", cell(list, 0, R.id.mainlist_dtl_kouban));
		// The date cell is "20" plus the first six digits, split as yyyy/MM/dd; the time cell is
		// HH:mm from digits 6 to 10, and seconds are not shown.
		assertEquals("20" + mToday.substring(0, 2) + "/" + mToday.substring(2, 4) + "/" + mToday.substring(4, 6),
				cell(list, 0, R.id.mainlist_dtl_date));
		assertEquals(mToday.substring(6, 8) + ":" + mToday.substring(8, 10), cell(list, 0, R.id.mainlist_dtl_time));
		assertEquals("2", cell(list, 0, R.id.mainlist_dtl_honsu));
		assertEquals(screen.getString(R.string.mainlist_status_complete), cell(list, 0, R.id.mainlist_dtl_status));
		assertEquals("K003", cell(list, 1, R.id.mainlist_dtl_kouban));
		assertEquals(screen.getString(R.string.mainlist_status_error), cell(list, 1, R.id.mainlist_dtl_status));
		// the 2024 folder is past the 30 days and now stands under Trash/
		assertFalse(new File(mBase, "Data/240101090000").exists());
		assertTrue(new File(mBase, "Trash/240101090000/K002/P1.csv").isFile());
		assertEquals(screen.getString(R.string.trashbox_disp_message), message(dialog()));
	}

	/**
	 * Settings saved through DataSystemAccess must survive a new start of the screen, including a
	 * device name that contains <, > and &.
	 */
	@Test
	public void settingsWrittenByUpdateSystemDataAreReadBackAtTheNextStart() throws IOException {
		MainListActivity first = start();
		DataSystem system = DataSystemAccess.loadSystemSettings(first, "YBM", "");
		system.setBluetoothDeviceAddress("00:11:22:33:44:55");
		system.setBluetoothDeviceName("GWEB-YBM <A&B>");
		system.setTRASH_FLG("0");
		assertTrue(DataSystemAccess.UpdateSystemData(system));

		DataSystem again = DataSystemAccess.loadSystemSettings(start(), "YBM", "");
		assertEquals("00:11:22:33:44:55", again.getBluetoothDeviceAddress());
		assertEquals("GWEB-YBM <A&B>", again.getBluetoothDeviceName());
		assertEquals("0", again.getTRASH_FLG());
		// The phone number is expected to come from the device, since it was not set before
		// saving.
		assertEquals(Phone.PHONE_NUMBER, again.getPhoneNumber());

		// a photo app's start keeps its settings under the photo mode file's folder
		java.nio.file.Files.write(new File(Phone.storage(), "GWebModeP").toPath(), "GWEB/PHOTO\r\n".getBytes());
		// With a photo data path the settings file is expected under GWEB/PHOTO, the folder named
		// in GWebModeP, and its TRASH_DATE is read back separately from the YBM settings.
		DataSystem photo = DataSystemAccess.loadSystemSettings(first, "YBM", "/photo/");
		assertTrue(new File(Phone.storage(), "GWEB/PHOTO/GWEB.Setting").isFile());
		photo.setPhoto_DataPath("/photo/");
		photo.setTRASH_DATE(7);
		assertTrue(DataSystemAccess.UpdateSystemData(photo));
		assertEquals(7, DataSystemAccess.loadSystemSettings(first, "YBM", "/photo/").getTRASH_DATE());
	}

	/**
	 * Each exit path gets a new screen, because the previous one is already finishing.
	 */
	@Test
	public void exitByButtonMenuAndBackKey() {
		MainListActivity screen = start();
		screen.findViewById(R.id.MainListBtnYBMExit).performClick();
		assertTrue(screen.isFinishing());

		screen = start();
		assertTrue(shadowOf(screen).clickMenuItem(5));
		assertTrue(screen.isFinishing());

		screen = start();
		// The back key is sent as a down event and then an up event, and finishing is asserted
		// only after both.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Opens the dialog of menu item 7, types pText, presses OK and returns the dialog that answers
	 * the password; dialog is called twice because the answer replaces the input dialog as the
	 * latest one.
	 */
	private static AlertDialog password(MainListActivity pScreen, String pText) {
		shadowOf(pScreen).clickMenuItem(7);
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.password_dialog_input_text)).setText(pText);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog();
	}

	/**
	 * Each correct password flips the mode, so the order matters: 4031 turns retry mode on (title
	 * app_name2, hint shown), 1234 is refused and leaves the mode on, and 4031 again turns it off
	 * (title app_name1, hint hidden).
	 */
	@Test
	public void retryModeTogglesWithThePasswordAndRefusesAWrongOne() {
		MainListActivity screen = start();
		TextView hint = (TextView) screen.findViewById(R.id.MainListModeHint);

		assertEquals(screen.getString(R.string.password_dialog_massage_password_ok2), message(password(screen, "4031")));
		assertTrue(screen.getTitle().toString().startsWith(screen.getString(R.string.app_name2)));
		assertEquals(screen.getString(R.string.mainlist_retry_mode_hint), hint.getText().toString());
		assertTrue(hint.isShown());

		assertEquals(screen.getString(R.string.password_dialog_massage_password_ng), message(password(screen, "1234")));
		assertTrue(screen.getTitle().toString().startsWith(screen.getString(R.string.app_name2)));

		assertEquals(screen.getString(R.string.password_dialog_massage_password_ok1), message(password(screen, "4031")));
		assertTrue(screen.getTitle().toString().startsWith(screen.getString(R.string.app_name1)));
		assertFalse(hint.isShown());
	}

	/** Long-presses a row and picks an item of the context menu the screen builds. */
	static void longPress(Activity pScreen, int pRow, CharSequence pItem) {
		ListView list = (ListView) pScreen.findViewById(R.id.MainListBukkenList);
		// Lays out the rows so that getChildAt returns a view instead of null.
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(pRow));
		// The context menu is read as the latest dialog, and the item is picked by its text, not
		// by its position; if no text matches, nothing is clicked.
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (pItem.toString().equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
			}
		}
		Phone.idle();
	}

	/**
	 * The rows are one hour apart, so they get three date folders and are listed as K001, K002,
	 * K003.
	 */
	@Test
	public void longPressDeleteConfirmsAndRemovesTheFolderAndTrashMovesIt() throws IOException {
		row(mBase, mToday, "K001", "P1.csv");
		String earlier = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - 3600000L));
		row(mBase, earlier, "K002", "P1.csv");
		String last = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - 7200000L));
		row(mBase, last, "K003", "P1.csv");
		MainListActivity screen = start();
		ListView list = (ListView) screen.findViewById(R.id.MainListBukkenList);

		longPress(screen, 0, screen.getString(R.string.mainlist_context_menu_delete));
		AlertDialog confirm = dialog();
		assertEquals("K001" + screen.getString(R.string.mainlist_message_delete_confirm), message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Deleting removes the whole date folder, not only the kouban folder inside it.
		assertFalse(new File(mBase, "Data/" + mToday).exists());
		assertEquals(2, list.getCount());
		assertEquals(screen.getString(R.string.mainlist_toast_delete_comp) + "K001"
				+ screen.getString(R.string.mainlist_toast_delete_comp_end), ShadowToast.getTextOfLatestToast());

		// Trashing the last row moves the selection to the row left, which Send then offers.
		longPress(screen, 1, screen.getString(R.string.mainlist_context_menu_trash));
		// After the delete, row 1 is K003, so its date folder, named by last, is the one moved to
		// Trash.
		assertEquals(1, list.getCount());
		assertFalse(new File(mBase, "Data/" + last).exists());
		assertTrue(new File(mBase, "Trash/" + last + "/K003/P1.csv").isFile());
		screen.findViewById(R.id.MainListBtnYBMSend).performClick();
		assertEquals("K002" + screen.getString(R.string.mainlist_message_send_confirm), message(dialog()));
	}
}
