package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.vibration.VibrationController;
import standin.HostRunner;

/**
 * Job 18: a debuggable build (the package flag the host gives) opens the debug menu before the
 * logo: イベント７８ runs its event scene (banner until a tap) and comes back to the menu; the
 * corners play the next BGM, stop it, and play the test SE while stopping a vibration; 本編スクリプト
 * goes on to the logo.
 */
@RunWith(HostRunner.class)
public class DebugMenuJobTest {
	@Test
	public void debugMenuStartsAnEventAndTestsSound() throws Exception {
		GameData.putTitle();
		GameData.putImage("sys/cg/adv/S_MSEL_PER01.png", 128, 64, 0xffffffff);
		GameData.putImage("cg/bg001.png", 256, 256, 0xff3060a0);
		GameData.putImage("sys/event/spdata00.png", 512, 512, 0xffff8000);
		GameData.put("pcm/s/typing.ogg", GameData.resource(GameData.TONE));
		GameData.put("bgm/bgm06.ogg", GameData.resource(GameData.MUSIC));
		final String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
				.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		final AdvActivity activity = (AdvActivity) AppHost.launch();
		AppHost.passGate(activity);
		assertTrue(AppState.debugMode);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"イベント７８\""), 10000));
		assertTrue(AppHost.drawn().contains("\"本編スクリプト\""));
		// A debug build has no options menu and swallows Back.
		final org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
		org.robolectric.shadows.ShadowAlertDialog.reset();
		AppHost.key(activity, android.view.KeyEvent.KEYCODE_BACK);
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

		// イベント７８ (row 3 at y 180): the banner shows until a tap, then the menu comes back.
		AppHost.tap(activity, 150, 195);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/event/spdata00.pt2 152,199 255"), 10000));
		assertFalse(AppHost.drawn().contains("\"イベント７８\""));
		// The bottom strip is the menu's back area: it ends the scene (or the banner), and the
		// menu does not start the scene again.
		assertTrue(AppHost.tapUntil(activity, 400, 460, () -> !AppHost.drawn().toString().contains("spdata00"), 5000));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"イベント７８\""), 5000));
		AppHost.run(1000); // the menu fades back in (taps are not read meanwhile)

		// Top-left corner: next BGM; left corner below it: BGM stop.
		AppHost.tap(activity, 30, 30);
		assertTrue(AppHost.runUntil(() -> AppState.soundManager.isBgmLoaded("bgm/bgm06.ogg")
				&& AppState.soundManager.isBgmReady(), 5000));
		AppHost.tap(activity, 30, 160);
		assertTrue(AppHost.runUntil(() -> !AppState.soundManager.isBgmReady(), 5000));

		// Right middle: the test SE plays and a running vibration stops.
		assertFalse(oneShotSounding());
		VibrationController.getInstance().playRepeating(jp.co.sellenix.clannad.curve.CurveTable.getCurveById(1));
		assertTrue(AppHost.field(VibrationController.getInstance(), "currentPattern") != null);
		AppHost.tap(activity, 700, 200);
		assertTrue(AppHost.runUntil(DebugMenuJobTest::oneShotSounding, 5000));
		assertEquals(null, AppHost.field(VibrationController.getInstance(), "currentPattern"));

		// 本編スクリプト (row 1 at y 80) leaves the menu for the logo.
		AppHost.tap(activity, 150, 95);
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InLogo
				&& !AppHost.drawn().contains("\"本編スクリプト\""), 5000));
	}

	/** The one-shot player (static mode) sounds through one of its two tracks. */
	private static boolean oneShotSounding() throws Exception {
		for (Object holder : (Object[]) AppHost.field(AppState.soundManager.oneShotPlayer, "tracks")) {
			if (((AudioTrack) AppHost.field(holder, "track")).getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				return true;
			}
		}
		return false;
	}
}
