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

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.image.BitmapCache;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ViewIds;
import jp.co.sellenix.clannad.AppHost;
import standin.HostRunner;

/**
 * The slot list's refusals: a row tapped while its question is up is ignored; a save without the
 * scene's snapshot writes no slot and the list stays (the question can be asked again); loading an
 * empty slot fails and the list stays. A slot saved without a thumbnail does not hold back the
 * thumbnails of the slots after it.
 */
@RunWith(HostRunner.class)
// The thumbnail case runs first, while its list's loader thread is the only one.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

	@Test
	public void aSlotWithoutThumbnailLetsTheNextOneLoad() throws Exception {
		AppState.init(RuntimeEnvironment.getApplication());
		SaveDataManager.scanAllSlots();
		// as on a device, a missing image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		final SaveSlot slot = new SaveSlot(-1);
		slot.loaded = true;
		slot.data = new byte[] { 1 };
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(AppState.localFilesPath, "thumbTemp.png"));
		assertTrue(SaveDataManager.writeSlot(1, slot));
		assertTrue(SaveDataManager.writeSlot(0, slot));
		// slot 0 is the latest, so the list opens at it and asks for its thumbnail first
		new File(AppState.localFilesPath, "savedata0000.dat.hdr").setLastModified(System.currentTimeMillis() + 60000);
		SaveDataManager.scanAllSlots();
		open(1);
		assertTrue(AppHost.runUntil(() -> BitmapCache.getBitmap(1) != null, 5000));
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
