package jp.co.sellenix.advsys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ViewIds;
import standin.HostRunner;

/**
 * The slot list's refusals: a row tapped while its question is up is ignored; a save without the
 * scene's snapshot writes no slot and the list stays (the question can be asked again); loading an
 * empty slot fails and the list stays.
 */
@RunWith(HostRunner.class)
public class LoadSaveRulesTest {
	@Test
	public void refusedSaveAndLoadKeepTheList() throws Exception {
		AppState.init(RuntimeEnvironment.getApplication());
		SaveDataManager.scanAllSlots();

		// Save mode with no "save_data".
		LoadSaveActivity list = open(2);
		final AlertDialog question = tap(list, 1);
		assertEquals("このスロットにセーブしますか？", shadowOf(question).getMessage().toString());
		tap(list, 3);
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AppState.localFilesPath, "savedata0001.dat").exists());
		assertNull(list.dialog);
		assertEquals("このスロットにセーブしますか？", shadowOf(tap(list, 1)).getMessage().toString());

		// Load mode, empty slot.
		list = open(1);
		final AlertDialog load = tap(list, 4);
		assertEquals("このスロットをロードしますか？", shadowOf(load).getMessage().toString());
		load.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isFinishing());
		assertNull(SaveDataManager.getSuspendSlot());
	}

	private static LoadSaveActivity open(int mode) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadSaveActivity.class).putExtra("mode", mode);
		return Robolectric.buildActivity(LoadSaveActivity.class, intent).setup().get();
	}

	private static AlertDialog tap(LoadSaveActivity list, int row) {
		final ListView view = list.findViewById(ViewIds.saveSlotList);
		assertTrue(view.getAdapter().getCount() > row);
		shadowOf(view).performItemClick(row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
