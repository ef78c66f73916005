package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Rules of the two threads behind the gate: the frame thread updates the game about 30 times a
 * second (never more: a late frame is not caught up in a burst); the render thread draws frames
 * and runs queued GL tasks on itself. While the activity is paused both hold (no updates, no
 * frames, GL tasks wait) and on resume they go on; without a window surface nothing is drawn until
 * a new surface comes.
 */
@RunWith(HostRunner.class)
public class FrameThreadsTest {
	@Test
	public void framesRunWhileResumedAndHoldWhilePaused() throws Exception {
		GameData.putTitle();
		final AdvActivity activity = (AdvActivity) AppHost.launch();
		AppHost.passGate(activity);
		AppHost.run(2200);
		final int perSecond = AppState.resourceManager.getCount();
		assertTrue("updates per second: " + perSecond, perSecond >= 10 && perSecond <= 31);
		final long drawn = AppState.frameCount;
		final AtomicReference<String> ranOn = new AtomicReference<>();
		AppState.surfaceView.queueEvent2(() -> ranOn.set(Thread.currentThread().getName()));
		assertTrue(AppHost.runUntil(() -> ranOn.get() != null && AppState.frameCount > drawn + 5, 3000));
		assertEquals("RenderThread", ranOn.get());

		AppHost.controller.pause();
		// the count covers the last whole second
		AppHost.run(2200);
		assertEquals(0, AppState.resourceManager.getCount());
		final long held = AppState.frameCount;
		final AtomicReference<String> waiting = new AtomicReference<>();
		AppState.surfaceView.queueEvent2(() -> waiting.set(Thread.currentThread().getName()));
		AppHost.run(500);
		assertEquals(held, AppState.frameCount);
		assertNull(waiting.get());

		AppHost.controller.resume();
		assertTrue(AppHost.runUntil(() -> waiting.get() != null && AppState.frameCount > held, 3000));
		assertEquals("RenderThread", waiting.get());
		AppHost.run(2200);
		assertTrue(AppState.resourceManager.getCount() >= 10);

		// the window's surface goes (the app leaves the screen): no frames until a new one comes
		final SurfaceView view = (SurfaceView) AppHost.find(activity.getWindow().getDecorView(), SurfaceView.class);
		final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		final long gone = AppState.frameCount;
		AppHost.run(500);
		assertEquals(gone, AppState.frameCount);
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
		}
		assertTrue(AppHost.runUntil(() -> AppState.frameCount > gone + 10, 3000));
	}
}
