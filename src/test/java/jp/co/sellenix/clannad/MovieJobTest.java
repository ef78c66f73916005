package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.movie.MovieSurfaceView;
import standin.HostRunner;

/**
 * Job 19: the opening movie page (event 1, started by the script) shows the movie overlay, plays
 * {@code <sd data>/op.mp4} to its end and hands back to the script, which goes on. The host has no
 * video decoder: Robolectric's MediaPlayer shadow "plays" the test file for the length given as
 * its data source info, and the host's decoder reports the video size once it is created.
 */
@RunWith(HostRunner.class)
public class MovieJobTest {
	@Test
	public void openingMoviePlaysToItsEndAndTheScriptGoesOn() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("op.mp4", new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p' });
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart().msg("", "映像の前")
				.eventExec(0, 1).msg("", "映像の後").build());
		final String movie = new File(GameData.dataDir(), "op.mp4").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			try {
				for (String f : new String[] { "videoWidth", "videoHeight" }) {
					final java.lang.reflect.Field field = ShadowMediaPlayer.class.getDeclaredField(f);
					field.setAccessible(true);
					field.setInt(shadow, f.equals("videoWidth") ? 854 : 480);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"映像の前\"")
				&& AppHost.drawn().contains("sys/cg/adv/KCUR00.pt2 758,444 255"), 10000));
		assertEquals(new File(AppState.sdDataPath, "op.mp4").getPath(), movie);

		// The page shows the overlay; the device gives it its surface, and the movie plays while
		// the page holds the game (suspended).
		final MovieSurfaceView view = find(activity.getWindow().getDecorView());
		assertEquals(View.INVISIBLE, view.getVisibility());
		AppHost.tap(activity, 400, 240);
		assertTrue(AppHost.runUntil(() -> view.getVisibility() == View.VISIBLE, 10000));
		final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
		}
		assertTrue(AppHost.runUntil(() -> MoviePlayer.getInstance().isPlaying(), 5000));
		assertTrue(AppState.suspended);
		// The page has seen the movie prepared (its playing step) before the movie time passes.
		assertTrue(AppHost.runUntil(() -> AppState.finishOnOldSdk, 5000));

		// Three seconds of the movie: it completes, the overlay hides, the page ends (the game is
		// no longer held) and the script goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(AppHost.runUntil(() -> !AppState.suspended, 5000));
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.drawn().contains("\"映像の後\""), 5000));
	}

	private static MovieSurfaceView find(View view) {
		if (view instanceof MovieSurfaceView) {
			return (MovieSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final MovieSurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
