package jp.co.sellenix.clannad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import market.billing.service.binder.StandInBillingHost;
import market.billing.service.binder.StandInBillingService;

/**
 * The host's part for the start example and the job tests: a signed package, the store stand-in
 * bound for billing, the launch through the manifest's launcher intent, and the main looper run
 * while the app's own threads work.
 */
final class AppHost {
	static StandInBillingService store;

	private AppHost() {
	}

	/** Launches the app as the launcher does and returns its activity after onResume. */
	static Activity launch() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		store = StandInBillingHost.install(app);
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Class<? extends Activity> type =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch);
		return controller.setup().get();
	}

	/** Runs the main looper for about the given time. */
	static void run(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds; false when it still fails after the time. */
	static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}
}
