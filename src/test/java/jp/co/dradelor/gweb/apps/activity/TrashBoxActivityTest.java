/*
 * Robolectric tests of the trash box, which the main list's delete button opens, and of the
 * settings screen that the trash box opens. The first test selects, restores and erases trashed
 * date folders, then goes back to a reloaded main list; the others check the settings inputs and
 * check that saved values change what the next main list start moves to Trash. Screens are
 * followed with Phone.next, and row, dialog, message, start and cell come from
 * MainListActivityTest.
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.reinforcement.ybm.R;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TrashBoxActivityTest {
	private File mBase;

	@Before
	public void setUp() {
		Phone.prepare();
		mBase = new File(Phone.storage(), "GWEB/YBM");
	}

	private static String daysAgo(int pDays) {
		// The L makes the product a long: 60 days is 5,184,000,000 ms, which is past the int
		// maximum of 2,147,483,647.
		return new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - pDays * 86400000L));
	}

	private static Activity trashBox() {
		Activity main = MainListActivityTest.start();
		// The main list's delete button opens the trash box; the next assert fails if any other
		// screen is started.
		main.findViewById(R.id.MainListBtnYBMDelete).performClick();
		Activity box = Phone.next(main);
		assertTrue(box instanceof TrashBoxActivity);
		return box;
	}

	private static boolean checked(ListView pList, int pRow) {
		// Reads the check mark from a freshly built row view, as MainListActivityTest.cell does
		// for text.
		return ((CheckedTextView) pList.getAdapter().getView(pRow, null, pList).findViewById(R.id.trashbox_dtl_select)).isChecked();
	}

	private static void click(Activity pScreen, int pId) {
		pScreen.findViewById(pId).performClick();
		// Idles so that toasts and dialogs posted by the click are there to assert on.
		Phone.idle();
	}

	private static void yes() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Uses Phone.whileBusy, not idle, after a confirm, so the work the answer starts is done
		// before the files are checked.
		Phone.whileBusy();
	}

	/**
	 * Both date folders are built under Data and then renamed into Trash, so the test starts with
	 * two trashed rows.
	 */
	@Test
	public void listSelectReleaseDeleteAndBackToTheReloadedMainList() throws Exception {
		String older = daysAgo(60);
		String newer = daysAgo(40);
		File oldRow = row(mBase, older, "K1", "P1.csv", "20200101000000.upd");
		File newRow = row(mBase, newer, "K2", "P1.csv");
		assertTrue(new File(mBase, "Trash").mkdirs());
		assertTrue(oldRow.getParentFile().renameTo(new File(mBase, "Trash/" + older)));
		assertTrue(newRow.getParentFile().renameTo(new File(mBase, "Trash/" + newer)));

		Activity box = trashBox();
		ListView list = (ListView) box.findViewById(R.id.trashboxList);
		assertEquals(2, list.getCount());
		// Every row starts checked, and a click on a row flips only that row.
		assertTrue(checked(list, 0) && checked(list, 1));
		list.performItemClick(null, 0, 0);
		assertFalse(checked(list, 0));
		assertTrue(checked(list, 1));

		// TrashboxBtnAllOnSelected unchecks every row, as the next assert shows; with nothing
		// checked, release and delete only show a toast.
		click(box, R.id.TrashboxBtnAllOnSelected);
		assertFalse(checked(list, 0) || checked(list, 1));
		click(box, R.id.TrashboxBtnRelease);
		assertEquals(box.getString(R.string.trashbox_select_message), ShadowToast.getTextOfLatestToast());
		click(box, R.id.TrashboxBtnDelete);
		assertEquals(box.getString(R.string.trashbox_select_message), ShadowToast.getTextOfLatestToast());

		click(box, R.id.TrashboxBtnAllSelected);
		// The list is newest first, so unchecking row 0 leaves only K1's 60-day folder selected,
		// and release moves it back to Data.
		list.performItemClick(null, 0, 0);
		click(box, R.id.TrashboxBtnRelease);
		assertEquals(box.getString(R.string.trashbox_release_message), message(dialog()));
		yes();
		File restored = new File(mBase, "Data/" + older + "/K1");
		assertTrue(new File(restored, "P1.csv").isFile());
		String[] upd = restored.list((dir, name) -> name.endsWith(".upd"));
		// Exactly one .upd is left, and it is later than one day ago, so it is not the file that
		// row made; the "20" prefix turns yyMMddHHmmss into the 14-digit form so the two names
		// compare as text.
		assertEquals(1, upd.length);
		assertTrue(upd[0].compareTo("20" + daysAgo(1)) > 0);
		assertFalse(new File(mBase, "Trash/" + older).exists());
		assertEquals(1, list.getCount());

		click(box, R.id.TrashboxBtnAllSelected);
		// With one row left, select all and delete erase it from Trash for good.
		click(box, R.id.TrashboxBtnDelete);
		assertEquals(box.getString(R.string.trashbox_delete_message), message(dialog()));
		yes();
		assertFalse(new File(mBase, "Trash/" + newer).exists());
		assertEquals(0, list.getCount());

		click(box, R.id.TrashboxBtnBack);
		Activity main = Phone.next(box);
		ListView rows = (ListView) main.findViewById(R.id.MainListBukkenList);
		// Back reopens the main list, which shows the restored K1 as its only row.
		assertEquals(1, rows.getCount());
		assertEquals("K1", MainListActivityTest.cell(rows, 0, R.id.mainlist_dtl_kouban));
	}

	private static Activity settings() {
		Activity box = trashBox();
		click(box, R.id.TrashboxBtnSetting);
		Activity setting = Phone.next(box);
		assertTrue(setting instanceof TrashBoxSettingActivity);
		return setting;
	}

	private static String text(Activity pScreen, int pId) {
		return ((EditText) pScreen.findViewById(pId)).getText().toString();
	}

	/**
	 * The defaults are flag on, 30 days and 100 folders; the buttons step by one and stop at 999
	 * days and at 0 folders, as the values that do not change show.
	 */
	@Test
	public void settingsControlsCheckEmptyFieldsAndBackDoesNotSave() {
		Activity setting = settings();
		assertTrue(((CheckBox) setting.findViewById(R.id.chkTrashboxTrashflg)).isChecked());
		assertEquals("30", text(setting, R.id.editDate));
		assertEquals("100", text(setting, R.id.editMax));
		click(setting, R.id.imgBtnUpDate);
		click(setting, R.id.imgBtnDownMax);
		assertEquals("31", text(setting, R.id.editDate));
		assertEquals("99", text(setting, R.id.editMax));
		((EditText) setting.findViewById(R.id.editDate)).setText("999");
		((EditText) setting.findViewById(R.id.editMax)).setText("0");
		click(setting, R.id.imgBtnUpDate);
		click(setting, R.id.imgBtnDownMax);
		assertEquals("999", text(setting, R.id.editDate));
		assertEquals("0", text(setting, R.id.editMax));

		// text that is no number counts as empty
		((EditText) setting.findViewById(R.id.editMax)).setText("x");
		// Empty plus one gives 1.
		click(setting, R.id.imgBtnUpMax);
		assertEquals("1", text(setting, R.id.editMax));
		((EditText) setting.findViewById(R.id.editDate)).setText("12345678901");
		click(setting, R.id.btnTrashboxSettinSetingsave);
		assertEquals(setting.getString(R.string.trashbox_setting_input_massage_date), ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.editDate)).setText("");
		click(setting, R.id.btnTrashboxSettinSetingsave);
		assertEquals(setting.getString(R.string.trashbox_setting_input_massage_date), ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.editDate)).setText("7");
		((EditText) setting.findViewById(R.id.editMax)).setText("");
		click(setting, R.id.btnTrashboxSettinSetingsave);
		assertEquals(setting.getString(R.string.trashbox_setting_input_massage_max), ShadowToast.getTextOfLatestToast());
		// A refused save keeps the screen open.
		assertFalse(setting.isFinishing());

		click(setting, R.id.btnTrashboxSettingBack);
		assertTrue(Phone.next(setting) instanceof TrashBoxActivity);
		// Back leaves without saving, so the stored values are still 30 and 100.
		DataSystem saved = DataSystemAccess.loadSystemSettings(setting, "YBM", "");
		assertEquals(30, saved.getTRASH_DATE());
		assertEquals(100, saved.getTRASH_MAX());
	}

	private static void save(Activity pSetting, boolean pFlag, String pDate, String pMax) {
		((CheckBox) pSetting.findViewById(R.id.chkTrashboxTrashflg)).setChecked(pFlag);
		((EditText) pSetting.findViewById(R.id.editDate)).setText(pDate);
		((EditText) pSetting.findViewById(R.id.editMax)).setText(pMax);
		// Sets the flag, the days and the max, then presses save.
		click(pSetting, R.id.btnTrashboxSettinSetingsave);
	}

	/**
	 * Saving with the flag unchecked returns straight to the trash box; saving with it checked
	 * first shows the trash message, which the neutral button answers. The next start moves the
	 * 10-day folder, which is beyond 5 days, and keeps the 1-day one; Trash then holds two date
	 * folders against a maximum of 1, and the start shows the trash dialog.
	 */
	@Test
	public void savedSettingsAreReadBackAndUsedByTheNextStart() throws Exception {
		Activity setting = settings();
		save(setting, false, "5", "1");
		assertTrue(Phone.next(setting) instanceof TrashBoxActivity);
		DataSystem saved = DataSystemAccess.loadSystemSettings(setting, "YBM", "");
		assertEquals("0", saved.getTRASH_FLG());
		assertEquals(5, saved.getTRASH_DATE());
		assertEquals(1, saved.getTRASH_MAX());

		setting = settings();
		save(setting, true, "5", "1");
		assertEquals(setting.getString(R.string.trashbox_setting_trash_message), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertTrue(Phone.next(setting) instanceof TrashBoxActivity);

		String tenDays = daysAgo(10);
		row(mBase, tenDays, "K1", "P1.csv");
		row(mBase, daysAgo(1), "K2", "P1.csv");
		assertTrue(new File(mBase, "Trash/200101000000/K0").mkdirs());
		Activity main = MainListActivityTest.start();
		assertTrue(new File(mBase, "Trash/" + tenDays + "/K1/P1.csv").isFile());
		assertEquals(1, ((ListView) main.findViewById(R.id.MainListBukkenList)).getCount());
		assertEquals(main.getString(R.string.trashbox_disp_message), message(dialog()));
	}
}
