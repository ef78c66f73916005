package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/**
 * The exit dialogs' key rules on the title: Back's first release on the dialog only counts and
 * the second closes it; Alt+Back closes it on the press; the options menu's アプリ終了 dialog
 * closes on a Back release; keys do not reach the game while a dialog is up; 終了 outside the ADV
 * scene finishes without writing suspend data.
 */
@RunWith(HostRunner.class)
public class BackKeyRulesTest {
	@Test
	public void exitDialogKeys() throws Exception {
		GameData.putTitle();
		final AdvActivity activity = AppHost.toTitle();

		AlertDialog d = BackKeyJobTest.back(activity);
		key(d, KeyEvent.ACTION_UP, 0);
		assertTrue(d.isShowing());
		// While the dialog is up the game's key handling is passed over.
		assertTrue(AppState.isUiActive());
		key(d, KeyEvent.ACTION_UP, 0);
		AppHost.run(100);
		assertFalse(d.isShowing());
		assertFalse(AppState.isUiActive());

		d = BackKeyJobTest.back(activity);
		key(d, KeyEvent.ACTION_DOWN, KeyEvent.META_ALT_ON);
		AppHost.run(100);
		assertFalse(d.isShowing());
		assertFalse(AppState.isUiActive());

		// Options menu アプリ終了 (id 7): its own dialog, closed by one Back release.
		ShadowAlertDialog.reset();
		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(7));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ゲームを終了しますか？", shadowOf(d).getMessage().toString());
		key(d, KeyEvent.ACTION_DOWN, 0);
		assertTrue(d.isShowing());
		key(d, KeyEvent.ACTION_UP, 0);
		AppHost.run(100);
		assertFalse(d.isShowing());
		assertFalse(AppState.isUiActive());
		assertFalse(activity.isFinishing());

		// 終了 on the title: finishes, no suspend data.
		d = BackKeyJobTest.back(activity);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(activity.isFinishing());
		assertFalse(new File(AppState.localFilesPath, "savedata_suspend.dat").exists());
	}

	/** A Back key event as the dialog's window gets it. */
	private static void key(AlertDialog d, int action, int meta) {
		d.dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BACK, 0, meta));
	}
}
