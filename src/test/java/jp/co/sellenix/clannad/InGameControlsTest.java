package jp.co.sellenix.clannad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.GameSurfaceView;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.SpriteManager;
import standin.HostRunner;

/**
 * Job 4: in the ADV scene a tap and the OK key advance, ↑ rolls back a page, START turns auto mode
 * on (a tap stops it), holding R1 skips to the next choice, SELECT hides the window (the CG then
 * scrolls by a drag, a tap brings the window back); a pause saves the suspend data, and so does
 * Back's exit dialog, which then finishes the activity. The app then ends its process (System.exit
 * in onDestroy, which the test does not call), so the next start runs in a new JVM
 * ({@link NextStart}, same class path and options) on the files and data folder this run left: it
 * answers the abnormal-exit data check (the marker stays, as the process ends before the game
 * loop's onEnd), resumes the page without logo or title, and there the options menu offers the
 * in-game items and returns to the title.
 */
@RunWith(HostRunner.class)
public class InGameControlsTest {
	static final String[] PAGES = { "一頁", "二頁", "三頁", "四頁", "五頁", "六頁", "七頁", "八頁", "九頁", "十頁" };
	static final String CG = "cg/test01.png";

	static void putData() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.putImage(CG, 512, 512, 0xff3060a0);	// 32 px taller than the screen: scrolls
		final GameData.Script s = new GameData.Script(414).cgLoad(1, CG).cgFade(1, 0).msgStart();
		for (int i = 0; i < PAGES.length; i++) {
			s.marker(i + 1).msg("", PAGES[i]);
		}
		GameData.put("scr/seen0414.psb", s.select(new String[] { "続ける" }, new int[] { 1 }).label(1)
				.marker(11).msg("", "終頁").marker(12).msg("", "後頁").build());
		// the scene's own start script (a resumed game starts there, then loads the suspend data)
		GameData.put("scr/start.psb", new GameData.Script(1).msgStart().msg("", "開始").build());
		GameData.listWithMd5();
	}

	/** The first text drawn (the message window's page). */
	static String text() throws Exception {
		return AppHost.drawn().stream().filter(e -> e.startsWith("\"")).findFirst().orElse(null);
	}

	@Test
	public void controlsThenExitWithSuspendDataAndTheNextStartResumes() throws Exception {
		putData();
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.shows(PAGES[0]), 10000));
		// advance by a tap and by the OK key (a first press may only finish the typing)
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows(PAGES[1]), 5000));
		assertTrue(keyUntil(activity, KeyEvent.KEYCODE_DPAD_CENTER, () -> AppHost.shows(PAGES[2])));
		// rollback by ↑
		assertTrue(keyUntil(activity, KeyEvent.KEYCODE_DPAD_UP, () -> AppHost.shows(PAGES[1])));
		// auto mode by START: the pages turn by themselves; a tap stops it
		AppHost.key(activity, KeyEvent.KEYCODE_BUTTON_START);
		assertTrue(AppHost.runUntil(() -> AppHost.shows(PAGES[3]), 6000));
		assertTrue(AppHost.drawn().contains("sys/cg/adv/icon_auto.pt2 695,5 255"));
		AppHost.tap(activity, 400, 240);
		assertTrue(AppHost.runUntil(() -> !AppHost.drawn().contains("sys/cg/adv/icon_auto.pt2 695,5 255"), 2000));
		final String page = text();
		AppHost.run(2000);
		assertEquals(page, text());
		// skip while R1 is held: the skip icon shows and the pages run to the choice
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/adv/icon_back_skip.pt2 695,5 255"), 2000));
		assertTrue(AppHost.runUntil(() -> AppHost.shows("続ける"), 4000));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1));
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows("終頁"), 5000));

		// hide the window by SELECT: the text goes, a drag moves the CG, a tap brings the window back
		AppHost.key(activity, KeyEvent.KEYCODE_BUTTON_SELECT);
		assertTrue(AppHost.runUntil(() -> !AppHost.shows("終頁"), 2000));
		drag(activity, 400, 300, 200);
		assertEquals(-32, cgOffsetY("cg/test01.pt2"));
		AppHost.tap(activity, 400, 240);
		assertTrue(AppHost.runUntil(() -> AppHost.shows("終頁") && AdvActivity.getSceneState() == SceneState.InADV, 3000));
		assertEquals(0, cgOffsetY("cg/test01.pt2"));

		// a pause in play (the app leaves the screen) already saves the suspend data
		final File files = activity.getFilesDir();
		final File suspend = new File(files, "savedata_suspend.dat");
		assertFalse(suspend.exists());
		new Instrumentation().callActivityOnPause(activity);
		assertTrue(suspend.length() > 0);
		new Instrumentation().callActivityOnResume(activity);
		assertTrue(suspend.delete());	// to see the exit write it again

		// exit by Back: the suspend data holds the page on screen
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		AppHost.answer("ゲームを終了しますか？\n現在の状態は中断データとして保存されます。", DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(suspend.length() > 0);
		try (DataInputStream hdr = new DataInputStream(new FileInputStream(new File(files, "savedata_suspend.dat.hdr")))) {
			hdr.readUTF();
			assertEquals("終頁", hdr.readUTF());
		}
		// finish() ends the process (System.exit in onDestroy): the next start is a new JVM that
		// finds the files as this one left them
		nextStart(NextStart.class, files, GameData.dataDir());
	}

	/**
	 * The next start, in its own process: the app's files and the data folder as the last run
	 * left them, then a launch behind the gate. The abnormal-exit marker that the process exit
	 * left behind is answered as a user would; no logo or title: the ADV scene resumes.
	 */
	@RunWith(HostRunner.class)
	public static class NextStart {
		@Test
		public void resumesFromTheSuspendData() throws Exception {
			takeLastRun();
			final AdvActivity activity = (AdvActivity) AppHost.launch();
			AppHost.passGate(activity);
			AppHost.answer("フラグを設定しました。", DialogInterface.BUTTON_POSITIVE);
			AppHost.answer("ゲームデータは正常です。", DialogInterface.BUTTON_POSITIVE);
			assertTrue(AppHost.runUntil(() -> AppHost.shows("終頁"), 15000));
			assertEquals(SceneState.InADV, AdvActivity.getSceneState());
			// a completed resume removes the suspend data
			assertTrue(AppHost.runUntil(() -> !new File(activity.getFilesDir(), "savedata_suspend.dat").exists(), 5000));
			assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows("後頁"), 5000));

			// the options menu in game, and its return to the title
			final RoboMenu menu = new RoboMenu(activity);
			activity.onPrepareOptionsMenu(menu);
			final int[] ids = new int[menu.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = menu.getItem(i).getItemId();
				assertTrue(menu.getItem(i).isEnabled());
			}
			assertArrayEquals(new int[] { 0, 1, 3, 2, 4, 6 }, ids);
			assertEquals("タイトル画面へ戻る", menu.findItem(6).getTitle().toString());
			activity.onOptionsItemSelected(menu.findItem(6));
			AppHost.answer("タイトル画面に戻りますか？", DialogInterface.BUTTON_POSITIVE);
			assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		}
	}

	/** Runs the test class in a new JVM (the next start) on the given files and data folder. */
	static void nextStart(Class<?> test, File files, File data) throws Exception {
		final List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-DnextStart.files=" + files);
		cmd.add("-DnextStart.data=" + data);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("org.junit.runner.JUnitCore");
		cmd.add(test.getName());
		final File log = File.createTempFile("nextStart", ".log");
		final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		final boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly();
		}
		final String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		log.delete();
		assertTrue(out.length() > 4000 ? out.substring(out.length() - 4000) : out, ended && p.exitValue() == 0);
		assertTrue(out.contains("OK (1 test)"));
	}

	/** In a next start: the files and data folder as the last run left them (skipped when run alone). */
	static void takeLastRun() throws Exception {
		final String files = System.getProperty("nextStart.files");
		Assume.assumeNotNull(files);
		copy(new File(files), RuntimeEnvironment.getApplication().getFilesDir());
		copy(new File(System.getProperty("nextStart.data")), GameData.dataDir());
	}

	private static void copy(File from, File to) throws Exception {
		for (File f : from.listFiles()) {
			final File t = new File(to, f.getName());
			if (f.isDirectory()) {
				t.mkdirs();
				copy(f, t);
			} else {
				GameData.write(t, Files.readAllBytes(f.toPath()));
			}
		}
	}

	private static boolean keyUntil(AdvActivity activity, int key, java.util.concurrent.Callable<Boolean> done)
			throws Exception {
		for (int i = 0; i < 10 && !done.call(); i++) {
			AppHost.key(activity, key);
			AppHost.runUntil(done, 300);
		}
		return done.call();
	}

	/** The offset (y) the render thread draws the CG's sprite with. */
	private static int cgOffsetY(String path) throws Exception {
		final SpriteManager manager = SpriteManager.getInstance();
		synchronized (manager) {
			Object node = AppHost.field(manager, "root");
			while ((node = AppHost.field(node, "next")) != null) {
				final Object sprite = AppHost.field(node, "sprite");
				final Object texture = sprite instanceof Sprite ? AppHost.field(sprite, "texture") : null;
				if (texture != null && path.equals(AppHost.field(texture, "path"))) {
					return ((Number) AppHost.field(AppHost.field(sprite, "snapshot"), "offsetY")).intValue();
				}
			}
		}
		throw new AssertionError("no sprite " + path);
	}

	/** A slow drag on the game view (design space), held still before the release (no fling). */
	private static void drag(AdvActivity activity, int x, int y0, int y1) throws Exception {
		final View game = find(activity.getWindow().getDecorView());
		final RenderInfo info = AppState.viewport.getRenderInfo();
		final float rx = x * info.scale + info.offsetX;
		final long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, y0 * info.scale + info.offsetY, 0));
		for (int i = 1; i <= 10; i++) {
			AppHost.run(40);
			final float ry = (y0 + (y1 - y0) * i / 10) * info.scale + info.offsetY;
			game.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, rx, ry, 0));
		}
		AppHost.run(300);
		game.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rx,
				y1 * info.scale + info.offsetY, 0));
		AppHost.run(100);
	}

	private static View find(View v) {
		if (v instanceof GameSurfaceView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				final View f = find(((android.view.ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
