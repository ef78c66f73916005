package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * Job 17: the Back key asks before the game ends. On the title キャンセル keeps the game; in the
 * ADV scene the options menu's タイトル画面へ戻る asks again (いいえ stays, はい goes back to the
 * title), and Back then 終了 in the ADV scene writes the suspend data and finishes the activity.
 */
@RunWith(HostRunner.class)
public class BackKeyJobTest {
	@Test
	public void backAndReturnToTitleDialogs() throws Exception {
		GameData.putTitle();
		GameData.putAdv();
		GameData.put("scr/seen0414.psb", new GameData.Script(414).msgStart().msg("", "一行目").msg("", "二行目").build());
		final AdvActivity activity = AppHost.toTitle();

		// Title: Back → 終了確認, キャンセル keeps the game and gives input back.
		AlertDialog d = back(activity);
		assertEquals("ゲームを終了しますか？", shadowOf(d).getMessage().toString());
		assertEquals("キャンセル", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(AppState.isUiActive());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(100);
		assertFalse(d.isShowing());
		assertFalse(AppState.isUiActive());
		assertFalse(activity.isFinishing());

		// ADV: タイトル画面へ戻る, いいえ then はい.
		newGame(activity);
		d = returnToTitle(activity);
		assertEquals("タイトル画面に戻りますか？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(500);
		assertEquals(SceneState.InADV, AdvActivity.getSceneState());
		d = returnToTitle(activity);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("sys/title/title.pt2 493,138 255"), 15000));
		assertEquals(SceneState.InTitle, AdvActivity.getSceneState());

		// ADV: Back → 終了 saves the suspend data and finishes the activity.
		newGame(activity);
		final File suspend = new File(AppState.localFilesPath, "savedata_suspend.dat");
		assertFalse(suspend.exists());
		d = back(activity);
		assertEquals("ゲームを終了しますか？\n現在の状態は中断データとして保存されます。", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(suspend.exists());
		assertTrue(activity.isFinishing());
	}

	private static void newGame(AdvActivity activity) throws Exception {
		AppHost.tap(activity, 600, 150);
		assertTrue(AppHost.runUntil(() -> AppHost.drawn().contains("\"一行目\""), 10000));
	}

	static AlertDialog back(AdvActivity activity) throws Exception {
		ShadowAlertDialog.reset();
		AppHost.key(activity, KeyEvent.KEYCODE_BACK);
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals("終了確認", shadowOf(d).getTitle().toString());
		return d;
	}

	private static AlertDialog returnToTitle(AdvActivity activity) throws Exception {
		ShadowAlertDialog.reset();
		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("タイトル画面へ戻る", menu.findItem(6).getTitle());
		activity.onOptionsItemSelected(menu.findItem(6));
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(menu.findItem(7));
		assertEquals("タイトルへ戻る", shadowOf(d).getTitle().toString());
		return d;
	}
}
