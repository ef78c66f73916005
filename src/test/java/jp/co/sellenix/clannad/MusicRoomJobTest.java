package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.curve.ClannadFileList;
import standin.HostRunner;

/**
 * Job 10: with a progress flag and BGM01 heard in advsys.dat, the title offers the music room;
 * heard tracks show their titles (BGM01, and the title music heard at the title) and play on a
 * touch; an unheard track (BGM26A) shows no title and a touch plays nothing. Back returns to the
 * title.
 */
@RunWith(HostRunner.class)
public class MusicRoomJobTest {
	@Test
	public void heardTracksPlayUnheardAreLocked() throws Exception {
		GameData.putTitle();
		GameData.putImage("sys/omake/music_mode00.png", 64, 64, 0xff202020);
		GameData.putImage("sys/omake/music_mode01.png", 64, 64, 0xff404040);
		GameData.put("bgm/BGM01.ogg", GameData.resource(GameData.MUSIC));
		GameData.put("bgm/BGM26A.ogg", GameData.resource(GameData.MUSIC));
		final SaveData save = GameData.systemSave();
		save.fileUsed[1] = 1;
		ClannadFileList.instance.initialize();
		ClannadFileList.instance.setFlag("bgm/BGM01.ogg");
		assertTrue(save.writeFile());
		final AdvActivity activity = AppHost.toTitle();

		// Row 3 of the six: the music room. Page 1: BGM30 (slot 0), BGM26A (slot 1), BGM01 (slot 3).
		AppHost.tap(activity, 600, 295);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/omake/music_mode01.pt2 85,304 255"), 10000));
		assertEquals(SceneState.InOmake, AdvActivity.getSceneState());
		assertTrue(AppHost.drawn().contains("sys/omake/music_mode01.pt2 85,91 255"));
		assertFalse(AppHost.drawn().contains("sys/omake/music_mode01.pt2 85,162 255"));

		AppHost.tap(activity, 150, 170);
		assertFalse(AppHost.runUntil(() -> AppState.soundManager.isBgmLoaded("bgm/BGM26A.ogg"), 1500));
		AppHost.tap(activity, 150, 310);
		assertTrue(AppHost.runUntil(() -> AppState.soundManager.isBgmLoaded("bgm/BGM01.ogg")
				&& AppState.soundManager.isBgmReady(), 5000));

		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());
	}
}
