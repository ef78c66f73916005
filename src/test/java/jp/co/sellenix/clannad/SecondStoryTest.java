package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Job 11: with every story cleared (the system save's progress flags), the title shows the
 * second-story row; it stays locked (notice dialog, still the title) while products are unpaid,
 * and opens scr/seen6800.psb once the test's own call on the store stand-in bought all nine.
 */
@RunWith(HostRunner.class)
public class SecondStoryTest {
	@Test
	public void secondStoryOpensOnlyWhenEveryProductIsBought() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("scr/seen6800.psb", new GameData.Script(6800).msgStart().msg("", "もうひとつの物語").build());
		// The progress flags a finished first story leaves in the system save (menu type 3).
		AppState.init(RuntimeEnvironment.getApplication());
		for (int flag : new int[] { 1, 2, 3, 4, 5, 6, 9, 12, 13, 15, 30, 31 }) {
			SaveData.getInstance().fileUsed[flag] = 1;
		}
		assertTrue(SaveData.getInstance().writeFile());

		final AdvActivity activity = StoreKey.launch();
		AppHost.toTitle(activity);
		// seven rows; row 2 (y 235) is the second story
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,430 255"), 15000));

		AppHost.tap(activity, 600, 248);
		AlertDialog notice = StoreKey.dialog("お知らせ", null, 5000);
		assertTrue(notice != null);
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.run(1000);
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());
		assertEquals(0, SaveData.getInstance().fileUsed[64]);

		// Eight of nine bought: still locked.
		final String[] all = ClannadActivity.productIds;
		assertTrue(StoreKey.buy(activity, java.util.Arrays.copyOf(all, 8)));
		assertTrue(AppHost.tapUntil(activity, 600, 248, () -> StoreKey.dialog("お知らせ", null, 0) != null, 10000));
		notice = StoreKey.dialog("お知らせ", null, 0);
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(8, SaveData.getInstance().fileUsed[64]);

		assertTrue(StoreKey.buy(activity, all[8]));
		assertTrue(AppHost.tapUntil(activity, 600, 248, () -> AppHost.drawn().contains("\"もうひとつの物語\""), 15000));
		assertEquals(SceneState.InADV, AdvActivity.getSceneState());
		assertEquals(9, SaveData.getInstance().fileUsed[64]);
		assertEquals(null, StoreKey.dialog("お知らせ", null, 0));
	}
}
