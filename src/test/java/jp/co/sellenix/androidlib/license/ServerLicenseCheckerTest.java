/*
 * Runs one license check for the test application, whose package is given a one-signature list as
 * on a device, and expects it to end in state 40 with the error string and the checker no longer
 * busy.
 */
package jp.co.sellenix.androidlib.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import standin.HostRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.R;

@RunWith(HostRunner.class)
public class ServerLicenseCheckerTest {
	@Test
	public void refusedCheckEndsInStateFortyWithTheErrorMessage() {
		final Application app = RuntimeEnvironment.getApplication();
		// The host installs the package signed, as a device does.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		final ServerLicenseChecker checker = new ServerLicenseChecker(app, "key");
		// The assertions follow with no looper idling, so they rely on check() finishing before it
		// returns.
		checker.check();
		assertEquals(40, checker.getState());
		assertEquals(app.getString(R.string.prot_msg_error), checker.getMessage());
		assertEquals(false, checker.busy);
	}
}
