package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.curve.PlaceholderTextFilter;
import standin.HostRunner;

/**
 * Job 3: a new game from the title runs the opening script in the ADV scene: a message with the
 * hero's name and a word picked by the script's variable 900, a choice, a CG, a BGM, a screen
 * effect, an event started by EVENT_EXEC (event 52 adds 7 to local variable 1115, which the
 * script tests), and at its end the title comes back.
 */
@RunWith(HostRunner.class)
public class NewGameTest {
	@Test
	public void newGameRunsTheScriptAndEndsAtTheTitle() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.putImage("cg/bg001.png", 256, 256, 0xff3060a0);
		GameData.put("bgm/bgm01.ogg", GameData.resource(GameData.MUSIC));
		GameData.put("scr/seen0414.psb", new GameData.Script(414)
				.pushInt(1).store(3, 900).pushInt(1).store(3, 905).msgStart()
				.msg("＊Ａ", "＊Ｂ、％Ａへ")
				.select(new String[] { "学校へ行く", "寝る" }, new int[] { 1, 2 })
				.label(1)
				.cgLoad(0, "cg/bg001.png").cgFade(0, 300)
				.bgmPlay("bgm/bgm01.ogg")
				.shake(0, 8, 300)
				.eventExec(0, 52).wait(100)
				.pushVar(3, 1115).pushInt(7).op(0xb8).ifZero(3)
				.msg("", "坂道")
				.jump(3)
				.label(2)
				.msg("", "おやすみ")
				.label(3)
				.build());
		final AdvActivity activity = AppHost.toTitle();

		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"岡崎朋也、古河へ\""), 10000));
		assertEquals(SceneState.InADV, AdvActivity.getSceneState());
		// a ％ placeholder before a ＊ one is replaced as well, and a lone ％ stays
		assertEquals("古河と朋也", PlaceholderTextFilter.getInstance2().filterText("％Ａと＊Ｂ", true));
		assertEquals("５０％で岡崎、古河", PlaceholderTextFilter.getInstance2().filterText("５０％で＊Ａ、％Ａ", true));
		// ％Ｅ reads value 904 and ％Ｆ value 905
		assertEquals("岡崎さん、朋也くん", PlaceholderTextFilter.getInstance2().filterText("％Ｅ、％Ｆ", true));

		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AppHost.drawn().contains("\"学校へ行く\""), 5000));
		assertTrue(AppHost.drawn().contains("\"寝る\""));
		assertTrue(AppHost.tapUntil(activity, 400, 186, () -> !AppHost.drawn().contains("\"寝る\""), 5000));
		// the CG fades in at its table position (y -115 * 5/8) and shakes before the next message
		final Set<String> cg = new HashSet<>();
		assertTrue(AppHost.runUntil(() -> {
			for (String s : AppHost.drawn()) {
				if (s.startsWith("cg/bg001.pt2 ")) {
					cg.add(s.split(" ")[1]);
				}
			}
			return AppHost.drawn().contains("\"坂道\"");
		}, 10000));
		assertTrue(AppHost.drawn().contains("cg/bg001.pt2 0,-71 255"));
		assertTrue(cg.toString(), cg.size() > 1);
		assertTrue(AppState.soundManager.isBgmLoaded("bgm/bgm01.ogg") && AppState.soundManager.isBgmReady());
		assertFalse(AppHost.drawn().contains("\"おやすみ\""));

		assertTrue(AppHost.tapUntil(activity, 400, 100, () -> AdvActivity.getSceneState() == SceneState.InTitle, 10000));
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());
	}
}
