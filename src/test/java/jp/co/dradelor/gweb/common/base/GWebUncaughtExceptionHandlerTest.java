/*
 * Checks that launching the app installs GWebUncaughtExceptionHandler as the default handler, and
 * that on a crash it writes the message to gwebpoint.log in external storage and passes the same
 * throwable on to the handler that was the default before the launch.
 */
package jp.co.dradelor.gweb.common.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class GWebUncaughtExceptionHandlerTest {

	@Test
	public void anUncaughtExceptionIsLoggedAndHandedToTheHandlerInPlaceBeforeTheApp() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] seen = new Throwable[1];
		// Installed before the launch so that the app's handler finds this recorder as the
		// previous handler; the array lets the lambda store the throwable.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
		try {
			Phone.launch(null); // the boot screen and the main list each install the app's handler
			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(installed instanceof GWebUncaughtExceptionHandler);
			RuntimeException crash = new RuntimeException("uncaught-crash-test");
			installed.uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, seen[0]);
			File log = new File(Environment.getExternalStorageDirectory(), "gwebpoint.log");
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("uncaught-crash-test"));
		} finally {
			// Restores the earlier handler so that later tests in the same JVM do not run with the
			// app's handler.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
