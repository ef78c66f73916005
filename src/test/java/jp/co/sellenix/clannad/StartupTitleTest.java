package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Job 2: behind the gate the start-up scene checks the downloaded data set, sets up sound,
 * mounts the data folder, finds nothing bought, shows the logo and then the title menu.
 */
@RunWith(HostRunner.class)
public class StartupTitleTest {
	@Test
	public void startUpShowsLogoThenTitleMenuWithItsMusic() throws Exception {
		GameData.putTitle();
		final AdvActivity activity = (AdvActivity) AppHost.launch();
		AppHost.passGate(activity);

		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("grp/logo_va.pt2 0,0 255"), 10000));
		assertEquals(SceneState.InLogo, AdvActivity.getSceneState());
		for (String product : ClannadActivity.productIds) {
			assertTrue(activity.billingProvider.resolveCode(product) != 285217352);
		}
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AdvActivity.getSceneState() == SceneState.InTitle, 15000));

		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 10000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());
		assertTrue(AppHost.drawn().contains("sys/title/title01.pt2 0,0 255"));
		// with no progress the menu has four rows: new game, load, config, name entry
		for (int y : new int[] { 138, 187, 235, 284 }) {
			assertTrue(AppHost.drawn().contains("sys/title/title.pt2 493," + y + " 255"));
		}
		assertTrue(AppState.soundManager.isBgmLoaded("bgm/bgm30.ogg") && AppState.soundManager.isBgmReady());
	}
}
