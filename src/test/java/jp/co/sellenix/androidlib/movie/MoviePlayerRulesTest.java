package jp.co.sellenix.androidlib.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * The movie player's rules: an open before the surface exists is deferred and done when the
 * surface comes; playback starts once prepared with a known size; a pause while playing keeps the
 * position and the next surface resumes there; stop forgets it; a source that cannot be opened
 * gives false; volumes are clamped to 0..100 %; the end hides the view and reports completion.
 */
@RunWith(HostRunner.class)
public class MoviePlayerRulesTest {
	private ShadowSurfaceView.FakeSurfaceHolder holder;

	@Test
	public void deferredOpenResumePointVolumeAndEnd() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/movie/op.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource("/movie/bad.mp4"), new IOException("no decoder"));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			try {
				for (String f : new String[] { "videoWidth", "videoHeight" }) {
					final Field field = ShadowMediaPlayer.class.getDeclaredField(f);
					field.setAccessible(true);
					field.setInt(shadow, 320);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		final MovieSurfaceView view = new MovieSurfaceView(RuntimeEnvironment.getApplication());
		view.setVisibility(View.INVISIBLE);
		holder = shadowOf(view).getFakeSurfaceHolder();
		final MoviePlayer player = MoviePlayer.getInstance();

		// No surface yet: the open is remembered, nothing plays until the surface comes.
		assertTrue(player.open("/movie/op.mp4"));
		idle(0);
		assertFalse(player.isPrepared());
		assertTrue(player.showView());
		idle(0);
		assertTrue(player.isViewShown());
		surface();
		idle(0);
		assertTrue(player.isPrepared());
		assertTrue(player.isPlaying());

		// Volumes: clamped per side.
		player.setVolume(150, -5);
		final ShadowMediaPlayer media = shadowOf((android.media.MediaPlayer) field(player, "mediaPlayer"));
		assertEquals(1.0f, media.getLeftVolume(), 0.001f);
		assertEquals(0.0f, media.getRightVolume(), 0.001f);

		// Paused at 1.2 s: the next surface reopens the same movie there.
		idle(1200);
		player.pause();
		assertFalse(player.isPrepared());
		AppState.resumeFlag = false;
		player.resume();
		assertTrue(AppState.resumeFlag);
		surface();
		idle(0);
		assertTrue(player.isPlaying());
		assertEquals(1200, player.getCurrentPosition());

		// Stop forgets the point: a new surface opens nothing.
		player.stop();
		idle(0);
		assertEquals(View.INVISIBLE, view.getVisibility());
		surface();
		idle(0);
		assertFalse(player.isPrepared());

		// A source that cannot be opened.
		assertFalse(player.open("/movie/bad.mp4"));

		// Played to its end: completed, released, view hidden.
		assertTrue(player.open("/movie/op.mp4"));
		player.showView();
		idle(0);
		assertTrue(player.isPlaying());
		idle(5100);
		assertTrue(player.isCompleted());
		assertFalse(player.isPlaying());
		assertEquals(View.INVISIBLE, view.getVisibility());
	}

	/** The device gives the view a (new) surface. */
	private void surface() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Object field(Object target, String name) throws Exception {
		final Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
