package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradelor.gweb.reinforcement.ybm.R;

/**
 * The README's start: launches the app in Robolectric as a phone's launcher does, once plain and
 * once with a photo app's extras, and prints what the main list shows. The storage root is a fresh
 * folder, or the folder that EXTERNAL_ALT_STORAGE, else EXTERNAL_STORAGE, names (the app's own
 * lookup). The server stand-in runs beside it, reached through the mode files it writes there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private GWebServer mServer;

	/**
	 * Runs the server stand-in on a store folder (-Dstore=DIR, else a fresh one) and points the app
	 * at it; puts the logger stand-in of -Dlogger=FILE (else stubs/logger.txt) within reach, named in
	 * the server's device list when the store has none.
	 */
	@Before
	public void server() throws IOException {
		String store = System.getProperty("store");
		mServer = new GWebServer(store == null ? Files.createTempDirectory("store").toFile() : new File(store), "gweb", "gweb");
		mServer.writeModeFiles(Phone.storage(), mServer.start());
		Logger logger = Logger.load(new File(System.getProperty("logger", "stubs/logger.txt")));
		File devices = new File(mServer.store(), "agmta.csv");
		if (!devices.exists()) {
			Files.write(devices.toPath(), (logger.name() + "," + logger.address().replace(":", "").toLowerCase() + ",,0,\r\n").getBytes("Shift_JIS"));
		}
		System.out.println("サーバー: " + mServer.url() + " 保存先: " + mServer.store() + " ロガー: " + logger.name() + " " + logger.address());
	}

	@After
	public void stop() {
		mServer.stop();
	}

	@Test
	public void launcher() {
		print("ランチャーから起動", Phone.launch(null));
	}

	@Test
	public void photoApp() {
		Bundle extras = new Bundle();
		String root = Phone.storage().getPath() + "/";
		extras.putString("WorkPath", System.getProperty("photo.WorkPath", root + "Photo/Work/"));
		extras.putString("DataPath", System.getProperty("photo.DataPath", root + "Photo/Data/"));
		for (String key : new String[] {"UniqueId", "UserId", "ProjectNo", "ProjectNm", "ProjectAddress", "TantoName"}) {
			extras.putString(key, System.getProperty("photo." + key, key));
		}
		print("写真アプリから起動", Phone.launch(extras));
	}

	private static void print(String pHow, Activity pScreen) {
		StringBuilder out = new StringBuilder("== " + pHow + ": " + pScreen.getClass().getSimpleName() + "\n");
		out.append("タイトル: ").append(pScreen.getTitle()).append('\n');
		out.append("ボタン:");
		buttons(pScreen.getWindow().getDecorView(), out);
		out.append('\n');
		TextView hint = (TextView) pScreen.findViewById(R.id.MainListModeHint);
		if (hint.isShown()) {
			out.append("ヒント: ").append(hint.getText()).append('\n');
		}
		ListView list = (ListView) pScreen.findViewById(R.id.MainListBukkenList);
		out.append("行: ").append(list.getCount()).append('\n');
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append("  ");
			for (int id : new int[] {R.id.mainlist_dtl_kouban, R.id.mainlist_dtl_date, R.id.mainlist_dtl_time,
					R.id.mainlist_dtl_honsu, R.id.mainlist_dtl_status}) {
				out.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
			out.append('\n');
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("ダイアログ: ").append(org.robolectric.Shadows.shadowOf(dialog).getMessage()).append('\n');
		}
		System.out.print(out);
	}

	private static void buttons(View pView, StringBuilder pOut) {
		if (pView instanceof Button && pView.isShown()) {
			pOut.append(" [").append(((Button) pView).getText()).append(']');
		}
		if (pView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) pView;
			for (int i = 0; i < group.getChildCount(); i++) {
				buttons(group.getChildAt(i), pOut);
			}
		}
	}
}
