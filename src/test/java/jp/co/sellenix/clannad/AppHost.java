package jp.co.sellenix.clannad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.sellenix.androidlib.license.CheckerActivity;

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

	/**
	 * Behind the gate: once the licence check has ended, the device's window gives the visible
	 * surface views their surfaces (854x480), and the app is told what the gate tells it on
	 * success (onNotLicensed, which starts the game's scene).
	 */
	static void passGate(Activity activity) throws Exception {
		runUntil(() -> ((CheckerActivity) activity).dialog != null, 5000);
		showSurfaces(activity.getWindow().getDecorView());
		final Method start = jp.co.sellenix.androidlib.Activity.class.getDeclaredMethod("onNotLicensed");
		start.setAccessible(true);
		start.invoke(activity);
	}

	private static void showSurfaces(View view) {
		if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE) {
			final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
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
