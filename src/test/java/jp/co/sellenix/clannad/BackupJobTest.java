/*
 * Drives the title's save export and import end to end under Robolectric: a slot and the system
 * names are written, exported through a confirm dialog and the folder picker into a .bak, changed,
 * then imported back from that file and checked. The static helpers are also used by the rules
 * test. menu opens an options item, dialog polls the host loop for a showing alert, picker takes
 * the started picker activity and builds it, click taps a row, and close destroys the finished
 * picker and hands its result to the title. Each helper waits on the one before it, so the calls
 * must keep this order.
 */
package jp.co.sellenix.clannad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SelectDirectory;
import jp.co.sellenix.advsys.ui.SelectEntry;
import jp.co.sellenix.androidlib.R;
import standin.HostRunner;

/**
 * Job 13: the title's options menu exports the saves (セーブデータエクスポート: confirm, the
 * directory picker, a .bak in the chosen folder) and imports them back (セーブデータインポート:
 * confirm, the file picker, confirm, restore): the slot and the system save come back.
 */
@RunWith(HostRunner.class)
public class BackupJobTest {
	@Test
	public void exportThenImportBringsTheSavesBack() throws Exception {
		GameData.putTitle();
		final File storage = Environment.getExternalStorageDirectory();
		final File folder = new File(storage, "backup");
		folder.mkdirs();
		// Both the export folder and the files folder get room, so neither step stops at the size
		// warning the rules test reaches with a full folder.
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
		final AdvActivity activity = AppHost.toTitle();

		final SaveSlot slot = new SaveSlot(0);
		slot.name = "第一話";
		slot.text = "坂の下で";
		slot.data = new byte[] { 1, 2, 3, 4 };
		assertTrue(SaveDataManager.writeSlot(0, slot));
		SaveData.getInstance().setNames("春原", "陽平");

		// Export: confirm, pick the folder "backup", the result names the file.
		menu(activity, 11, "セーブデータエクスポート");
		dialog("セーブデータを書き出しますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityController<SelectDirectory> picker = picker(activity, true);
		click(picker.get(), "backup");
		picker.get().findViewById(R.id.select_button).performClick();
		close(activity, picker);
		final AlertDialog done = dialog("セーブデータを書き出しました。");
		// The .bak name is not known in advance, so the folder is listed, and exactly one match
		// shows a single file was written.
		final File[] baks = folder.listFiles((d, n) -> n.endsWith(".bak"));
		assertEquals(1, baks.length);
		assertTrue(shadowOf(done).getMessage().toString().endsWith("保存ファイル: " + baks[0].getPath()));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The saves change after the export.
		SaveDataManager.deleteAllSlots();
		// Rescanning after the delete makes slot 0 read back empty, so a name found after the
		// import can only come from the restore.
		SaveDataManager.scanAllSlots();
		assertEquals(null, SaveDataManager.getSlot(0).name);
		// The names are changed and written to disk, so finding 春原 and 陽平 at the end shows the
		// import overwrote the system save.
		SaveData.getInstance().setNames("岡崎", "朋也");
		SaveData.getInstance().writeFile();

		// Import: confirm, pick the .bak in "backup", confirm, restored.
		AppHost.run(500);
		menu(activity, 10, "セーブデータインポート");
		dialog("セーブデータを読み込みますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		picker = picker(activity, false);
		click(picker.get(), "backup");
		click(picker.get(), baks[0].getName());
		close(activity, picker);
		dialog("このファイルから読み込みますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog("セーブデータを読み込みました。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(300);

		assertEquals("第一話", SaveDataManager.getSlot(0).name);
		assertEquals("坂の下で", SaveDataManager.getSlot(0).text);
		assertEquals("春原", SaveData.getInstance().getTitle());
		assertEquals("陽平", SaveData.getInstance().getSubtitle());
	}

	static void menu(AdvActivity activity, int id, String title) {
		// Clearing the shadow's dialog list keeps dialog() from matching an alert left over from
		// an earlier step.
		ShadowAlertDialog.reset();
		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(title, menu.findItem(id).getTitle());
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	/** Waits for the dialog (posted by the worker) whose message starts so. */
	static AlertDialog dialog(String message) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		// runUntil polls for up to 10000 ms; the one-element array lets the lambda hand the
		// matching dialog back out.
		assertTrue(message, AppHost.runUntil(() -> {
			final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			found[0] = d;
			return d != null && d.isShowing() && shadowOf(d).getMessage() != null
					&& shadowOf(d).getMessage().toString().startsWith(message);
		}, 10000));
		return found[0];
	}

	/** The picker the worker starts for a result, built as the system would. */
	static ActivityController<SelectDirectory> picker(AdvActivity activity, boolean directoryMode) throws Exception {
		// Peeking waits without consuming the start, and the following get removes it, so the next
		// picker call sees only the next start.
		assertTrue(AppHost.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
		final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectDirectory.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		// The default is the opposite of directoryMode, so a missing extra fails the check in
		// either mode.
		assertEquals(directoryMode, started.intent.getBooleanExtra("DIRSELECTOPTION", !directoryMode));
		assertEquals(".+\\.(BAK|bak)$", started.intent.getStringExtra("EXTENSION"));
		// setup() runs the picker through create, start and resume with the intent the title sent.
		return Robolectric.buildActivity(SelectDirectory.class, started.intent).setup();
	}

	/** A tap on the picker's row of that name. */
	static void click(SelectDirectory picker, String name) {
		final ListView list = picker.findViewById(R.id.file_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SelectEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The picker has finished itself: the system destroys it and returns its result. */
	static void close(AdvActivity activity, ActivityController<SelectDirectory> picker) throws Exception {
		// The picker must already have finished itself, through its select button or a file-row
		// tap.
		assertTrue(picker.get().isFinishing());
		final ShadowActivity shadow = shadowOf(picker.get());
		picker.pause().stop().destroy();
		// The result is delivered under an intent naming SelectDirectory, with the code and data
		// the picker set.
		shadowOf(activity).receiveResult(new Intent(activity, SelectDirectory.class), shadow.getResultCode(),
				shadow.getResultIntent());
		// Every pick here, including the successful ones, returns RESULT_CANCELED, as this check
		// requires.
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
	}
}
