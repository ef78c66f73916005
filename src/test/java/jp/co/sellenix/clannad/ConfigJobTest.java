package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SystemSettings;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;
import standin.HostRunner;

/**
 * Job 7: the GL config screen, from the title's row and from the options menu in game. The volume
 * page's window raises the BGM volume (applied to the BGM player at once), the init button's
 * dialog puts the defaults back, the text page's skip window changes the skip mode; Back closes
 * window and screen, and the settings block of advsys.dat holds the changes once the ADV scene
 * ends, and the next start applies them to the players.
 */
@RunWith(HostRunner.class)
public class ConfigJobTest {
	/** Offset of the settings block in advsys.dat. */
	private static final int S = 59392;

	@Test
	public void configFromTitleAndMenuChangesSavesAndAppliesSettings() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.putConfig();
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart().msg("", "一").msg("", "二").build());
		final AdvActivity activity = AppHost.toTitle();
		final SystemSettings settings = SaveData.getInstance().settings;
		final int bgm = settings.bgmVolume;
		assertEquals(0, settings.displayMode);

		// Title row 2 (コンフィグ) opens the screen on its text page.
		AppHost.tap(activity, 600, 245);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_main_text.pt2 43,32 255"), 10000));
		volumeWindow(activity);
		// The BGM row's ▶ button: +2% of the 0..255 range per touch.
		AppHost.tap(activity, 610, 240);
		assertTrue(AppHost.runUntil(() -> settings.bgmVolume == bgm + 5, 2000));
		AppHost.tap(activity, 610, 240);
		assertTrue(AppHost.runUntil(() -> settings.bgmVolume == bgm + 10, 2000));
		// the player takes the volume on the frame thread
		assertTrue(AppHost.runUntil(() -> Integer.valueOf(bgm + 10).equals(AppHost.field(AppState.soundManager.bgmPlayer, "leftVolume")), 2000));
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> !AppHost.drawn().toString().contains("tex_win_vol"), 5000));
		// 初期化 asks first; はい puts the defaults back and applies them.
		final AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.tap(activity, 150, 350);
		assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != gate, 5000));
		final AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(ResourceIds.resetConfirmTitle), shadowOf(reset).getTitle().toString());
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> settings.bgmVolume == bgm, 5000));
		// the player takes the volume on the frame thread
		assertTrue(AppHost.runUntil(() -> Integer.valueOf(bgm).equals(AppHost.field(AppState.soundManager.bgmPlayer, "leftVolume")), 2000));
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());

		// In game: the options menu's コンフィグ, the text page's skip window, its second choice (全て).
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"一\""), 10000));
		final RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		assertEquals("コンフィグ", menu.findItem(2).getTitle());
		activity.onOptionsItemSelected(menu.findItem(2));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_main_text.pt2 43,32 255"), 10000));
		AppHost.tap(activity, 600, 60);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_win_skip.pt2 168,158 255"), 10000));
		AppHost.tap(activity, 300, 280);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_win_skip.pt2 168,251 255"), 2000));
		assertEquals(1, settings.displayMode);
		// The window's close box; Back closes the next window and then the screen; the message comes back.
		AppHost.tap(activity, 600, 80);
		assertTrue(AppHost.runUntil(() -> !AppHost.drawn().toString().contains("tex_win_skip"), 5000));
		// BGM once more: +5.
		volumeWindow(activity);
		AppHost.tap(activity, 610, 240);
		assertTrue(AppHost.runUntil(() -> settings.bgmVolume == bgm + 5, 2000));
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> !AppHost.drawn().toString().contains("tex_win_vol"), 5000));
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"一\""), 5000));

		// The end of the script writes advsys.dat: its settings block holds both changes.
		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AdvActivity.getSceneState() == SceneState.InTitle, 10000));
		final ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(SaveData.getSaveFilePath()).toPath()));
		assertEquals(bgm + 5, file.getInt(S + 28));
		assertEquals(1, file.getInt(S + 49));
		InGameControlsTest.nextStart(NextStart.class, activity.getFilesDir(), GameData.dataDir());
	}

	/** The volume page's tab, then its BGM row: the volume window opens. */
	private static void volumeWindow(AdvActivity activity) throws Exception {
		AppHost.tap(activity, 150, 200);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_main_vol.pt2 43,32 255"), 10000));
		AppHost.tap(activity, 600, 125);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/config/tex_win_vol.pt2 147,45 255"), 10000));
	}

	/** The next start, in its own process: the BGM player takes the saved volume (bgm + 5). */
	@RunWith(HostRunner.class)
	public static class NextStart {
		@Test
		public void appliesTheSavedVolumes() throws Exception {
			InGameControlsTest.takeLastRun();
			AppHost.passGate(AppHost.launch());
			assertTrue(AppHost.runUntil(() -> SaveData.getInstance().settings.bgmVolume == 81 && AppState.soundManager != null
					&& Integer.valueOf(81).equals(AppHost.field(AppState.soundManager.bgmPlayer, "leftVolume")), 10000));
		}
	}
}
