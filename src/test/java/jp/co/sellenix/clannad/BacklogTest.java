package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Job 6: after three pages (the first one voiced, with the hero's name), the options menu's
 * "バックログ" slides in the message history: the earlier pages with their names, then the page on
 * screen; a tap on the voiced entry replays its voice; Back closes it and play goes on.
 */
@RunWith(HostRunner.class)
public class BacklogTest {
	@Test
	public void backlogShowsEarlierPagesAndReplaysTheirVoice() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.putImage("sys/cg/tex_backlog.png", 64, 64, 0xff202020);
		GameData.put("voice/v001.ogg", GameData.resource(GameData.TONE));
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart()
				// PCMPLAY(channel 0 = voice, file, time), then the voiced page
				.marker(1).pushInt(0).pushStr("voice/v001.ogg").pushInt(0).op(0x38).msg("＊Ａ", "一頁")
				.marker(2).msg("", "二頁")
				.marker(3).msg("", "三頁").build());
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.shows("岡崎一頁"), 10000));
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows("二頁"), 5000));
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows("三頁"), 5000));
		assertFalse(AppHost.shows("岡崎一頁"));
		assertTrue(AppHost.runUntil(() -> !AppState.soundManager.isVoiceReady(), 3000));

		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("バックログ", menu.findItem(3).getTitle().toString());
		assertTrue(menu.findItem(3).isEnabled());
		activity.onOptionsItemSelected(menu.findItem(3));
		// oldest first, one entry per 60 px from the top, the page on screen last
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/tex_backlog.pt2 -10,178 255"), 5000));
		final java.util.List<String> texts = new java.util.ArrayList<>();
		for (String e : AppHost.drawn()) {
			if (e.startsWith("\"")) {
				texts.add(e);
			}
		}
		assertEquals("[\"三頁\", \"岡崎一頁\", \"二頁\", \"三頁\"]", texts.toString());
		assertEquals(SceneState.InSysMenu, AdvActivity.getSceneState());

		// a tap on the first entry replays its voice
		AppHost.tap(activity, 400, 30);
		assertTrue(AppHost.runUntil(() -> AppState.soundManager.isVoiceReady(), 1000));

		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV
				&& !AppHost.shows("岡崎一頁"), 5000));
		assertTrue(AppHost.shows("三頁"));
	}
}
