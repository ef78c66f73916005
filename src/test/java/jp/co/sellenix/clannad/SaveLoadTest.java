package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import standin.HostRunner;

/**
 * Job 5: in game the options menu's Save captures a thumbnail and opens the slot list; a tap on
 * the first slot and "はい" write slot 0 (data, header with the page text, the thumbnail PNG);
 * later the menu's Load and the first slot bring that page back, and so does the title's Load
 * row after a return to the title.
 */
@RunWith(HostRunner.class)
public class SaveLoadTest {
	static final String[] PAGES = { "一頁", "二頁", "三頁", "四頁" };

	/** Picks an item of the in-game options menu (once the scene is back in play). */
	private static void menu(AdvActivity activity, int id) throws Exception {
		assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InADV, 5000));
		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(id).isEnabled());
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	@Test
	public void saveWithThumbnailThenLoadInGameAndFromTheTitle() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		final GameData.Script s = new GameData.Script(414).pushStr("第一話").op(0x01).msgStart();	// TITLE
		for (int i = 0; i < PAGES.length; i++) {
			s.marker(i + 1).msg("", PAGES[i]);
		}
		GameData.put("scr/seen0414.psb", s.build());
		final AdvActivity activity = AppHost.toTitle();
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.shows(PAGES[0]), 10000));
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows(PAGES[1]), 5000));

		// save: the slot list slides in (first row "No.01", empty), a tap on it asks, "はい" writes
		menu(activity, 0);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/cg/tex_save.pt2 -10,165 255")	// slid in
				&& AppHost.shows("[scale=80,100]Ｎｏ．０１") && AppHost.shows("[scale=70,100]Ｎｏ　ｄａｔａ"), 5000));
		AppHost.tap(activity, 400, 100);
		AppHost.answer("セーブしてよろしいですか？", DialogInterface.BUTTON_POSITIVE);
		final File files = activity.getFilesDir();
		assertTrue(AppHost.runUntil(() -> new File(files, "savedata0000.dat").length() > 0, 5000));
		try (DataInputStream hdr = new DataInputStream(new FileInputStream(new File(files, "savedata0000.dat.hdr")))) {
			assertEquals("第一話", hdr.readUTF());	// the slot's name: the scene title
			assertEquals(PAGES[1], hdr.readUTF());
		}
		final Bitmap thumbnail = BitmapFactory.decodeFile(new File(files, "savedata0000.dat.png").getPath());
		// the screen scaled into 208x112 (800x480 gives 186x112)
		assertEquals(186, thumbnail.getWidth());
		assertEquals(112, thumbnail.getHeight());
		assertTrue(!new File(files, "thumbTemp.png").exists());

		// on, then load in game: the list shows the thumbnail, the saved page comes back
		assertTrue(AppHost.tapUntil(activity, 400, 240, () -> AppHost.shows(PAGES[2]), 5000));
		menu(activity, 1);
		final String thumbnailShown = new File(files, "savedata0000.dat.png").getCanonicalPath() + " 11,91 255";
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains(thumbnailShown), 5000));
		AppHost.tap(activity, 400, 100);
		AppHost.answer("ロードしてよろしいですか？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.runUntil(() -> AppHost.shows(PAGES[1]), 8000));

		// back to the title, then its Load row and the first slot
		menu(activity, 6);
		AppHost.answer("タイトル画面に戻りますか？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,187 255"), 15000));
		AppHost.tap(activity, 600, 199);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains(thumbnailShown), 8000));
		AppHost.tap(activity, 400, 100);
		AppHost.answer("ロードしてよろしいですか？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHost.runUntil(() -> AppHost.shows(PAGES[1]) && AdvActivity.getSceneState() == SceneState.InADV, 10000));
	}
}
