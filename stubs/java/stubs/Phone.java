package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.dradelor.gweb.apps.activity.BootMainActivity;
import jp.co.dradelor.gweb.common.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.ExternalStorage;

/**
 * Stand-in for the phone the app runs on (Robolectric is the host): external storage mounted, a
 * phone number, the manifest's permissions granted, and the launcher that starts BootMainActivity.
 * Screens are followed the way Android follows startActivity: each started intent builds the next
 * screen, whose initialize_begin worker is waited for before its main-looper work runs.
 */
public final class Phone {
	public static final String PHONE_NUMBER = "09012345678";

	private Phone() {
	}

	/** 電話機としての状態を用意する */
	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fixed number; a real phone reports its SIM's number, or null.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE_NUMBER);
		// Granted at once; a real phone grants READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE only
		// after the user agrees.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The storage root, as the app's ExternalStorage finds it on this host. */
	public static File storage() {
		return new File(ExternalStorage.getExternalStorageDirectory());
	}

	/** Starts the app from the launcher (extras null) or from a photo app (its extras), and returns the screen it opens. */
	public static Activity launch(Bundle pExtras) {
		prepare();
		// No ACTION_MAIN or CATEGORY_LAUNCHER, which a real launcher's intent carries.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BootMainActivity.class);
		if (pExtras != null) {
			intent.putExtras(pExtras);
		}
		return next(start(intent));
	}

	/** Builds the screen an intent names and waits until its initialisation has run. */
	public static Activity start(Intent pIntent) {
		try {
			Class<? extends Activity> cls = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, pIntent).setup().get();
			settle(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the screen that an activity started last; null when it started none. */
	public static Activity next(Activity pFrom) {
		idle();
		Intent intent = shadowOf(pFrom).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Waits for the screen's initialize_begin worker, then runs what it posted. */
	public static void settle(Activity pActivity) {
		try {
			Field field = GWebBaseActivity.class.getDeclaredField("mInitThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(pActivity);
			if (thread != null) {
				thread.join(30000);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** Waits while the screen's latest progress dialog shows (its worker runs), running what it posts. */
	public static void whileBusy() {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the worker posts its result just after closing the dialog: run that too
		for (int i = 0, quiet = 0; i < 3000 && quiet < 10; i++) {
			quiet = dialog instanceof ProgressDialog && dialog.isShowing() ? 0 : quiet + 1;
			tick();
		}
	}

	/** Runs the main looper while pCondition does not hold, for up to 30 seconds. */
	public static void until(java.util.function.BooleanSupplier pCondition) {
		for (int i = 0; i < 3000 && !pCondition.getAsBoolean(); i++) {
			tick();
		}
	}

	/** Lets other threads run for 10 ms, then runs what they posted. */
	private static void tick() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** Runs everything posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
