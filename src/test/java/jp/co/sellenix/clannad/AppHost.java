package jp.co.sellenix.clannad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.GameSurfaceView;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.graphics.SpriteManager;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.license.CheckerActivity;

import market.billing.service.binder.StandInBillingHost;
import market.billing.service.binder.StandInBillingService;

/**
 * The host's part for the start example and the job tests: a signed package, the store stand-in
 * bound for billing, the launch through the manifest's launcher intent, and the main looper run
 * while the app's own threads work.
 */
public final class AppHost {
	static StandInBillingService store;
	/** The launched activity's lifecycle (pause, resume, destroy as the system would). */
	static ActivityController<? extends Activity> controller;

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
		controller = Robolectric.buildActivity(type, launch);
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
	public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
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

	/**
	 * Launches the app behind the gate and runs it to the title menu: start-up, logo (skipped by
	 * taps), title fade-in, until the menu rows are drawn. Put the data (GameData) before.
	 */
	static AdvActivity toTitle() throws Exception {
		return toTitle((AdvActivity) launch());
	}

	/** As toTitle(), for an activity the test has launched and prepared itself. */
	static AdvActivity toTitle(AdvActivity activity) throws Exception {
		passGate(activity);
		// InLogo is also the state before the start-up scene sets any; presses skip the logos
		final long end = System.currentTimeMillis() + 30000;
		while (AdvActivity.getSceneState() == SceneState.InLogo) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no title (data missing? see testharness.md)");
			}
			tap(activity, 400, 240);
		}
		if (!runUntil(() -> drawn().contains("sys/title/title.pt2 493,138 255"), 15000)) {
			throw new AssertionError("no title menu: " + AdvActivity.getSceneState() + " " + drawn());
		}
		return activity;
	}

	/** A tap on the game view at a point of the 800x480 design space. */
	static void tap(android.app.Activity activity, int x, int y) throws Exception {
		final View view = find(activity.getWindow().getDecorView(), GameSurfaceView.class);
		final RenderInfo info = AppState.viewport.getRenderInfo();
		final float rx = x * info.scale + info.offsetX;
		final float ry = y * info.scale + info.offsetY;
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0));
		run(100);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, rx, ry, 0));
		run(100);
	}

	/**
	 * Taps at a point every 400 ms until the condition holds (a first tap may only finish the text
	 * that is still typing out); false when it still fails after the time.
	 */
	static boolean tapUntil(android.app.Activity activity, int x, int y, Callable<Boolean> condition, long millis)
			throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			tap(activity, x, y);
			runUntil(condition, 200);
		}
		return true;
	}

	/**
	 * Advances a message once it is shown in full (the page cursor is drawn): one tap, then waits
	 * for the condition. A tap while the text still types out only completes it; tapping on until
	 * the next thing shows may go one step too far.
	 */
	static boolean next(android.app.Activity activity, Callable<Boolean> condition, long millis) throws Exception {
		if (!runUntil(() -> drawn().contains("sys/cg/adv/KCUR00.pt2 758,444 255"), millis)) {
			return false;
		}
		tap(activity, 400, 100);
		return runUntil(condition, millis);
	}

	/** A key press (down and up) through the activity. */
	static void key(android.app.Activity activity, int keyCode) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(100);
	}

	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * What the render thread draws: one "texture-path x,y alpha" entry per visible textured sprite
	 * of the draw list (position plus offset, and alpha, as synced to the render thread), and one "\"text\""
	 * entry per text area with text.
	 */
	static List<String> drawn() throws Exception {
		final List<String> out = new ArrayList<>();
		final SpriteManager manager = SpriteManager.getInstance();
		synchronized (manager) {
			Object node = field(manager, "root");
			while ((node = field(node, "next")) != null) {
				final Object sprite = field(node, "sprite");
				if (sprite == null || !(Boolean) field(field(sprite, "shadowState"), "active")) {
					continue;
				}
				if (sprite instanceof TextArea) {
					final Object text = field(sprite, "text");
					if (text != null && !text.toString().isEmpty()) {
						out.add("\"" + text + "\"");
					}
					continue;
				}
				final Object texture = sprite instanceof jp.co.sellenix.androidlib.graphics.Sprite
						? field(sprite, "texture") : null;
				final Object state = texture == null ? null : field(sprite, "snapshot");
				if (state != null && ((Number) field(state, "alpha")).intValue() > 0) {
					final int x = (Integer) field(state, "x") + (Integer) field(state, "offsetX");
					final int y = (Integer) field(state, "y") + (Integer) field(state, "offsetY");
					out.add(field(texture, "path") + " " + x + "," + y + " " + field(state, "alpha"));
				}
			}
		}
		return out;
	}

	static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Whether a text area draws exactly this text (see drawn()). */
	static boolean shows(String text) throws Exception {
		return drawn().contains("\"" + text + "\"");
	}

	/** Waits for the showing dialog whose message holds the text, then presses its button. */
	static void answer(String message, int button) throws Exception {
		final boolean shown = runUntil(() -> {
			final android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(message);
		}, 15000);
		final android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (!shown) {
			throw new AssertionError(message + " / " + (d == null ? null : d.isShowing() + " " + shadowOf(d).getMessage()));
		}
		d.getButton(button).performClick();
		run(200);
	}
}
