package jp.co.sellenix.clannad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SelectDirectory;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.R;
import jp.co.sellenix.androidlib.util.DateStrings;
import standin.HostRunner;

/**
 * The backup workers' branches (job 13's flow): a refusal at the question or in the picker
 * writes nothing and leaves the worker ready; an export with no slot is refused by its own
 * message; a folder without room gets the size warning with the sizes in KB; a file of the same
 * name asks first and いいえ keeps it; an import whose version entry cannot be read reports the
 * error, one that does not fit reports the sizes, and neither touches the slots.
 */
@RunWith(HostRunner.class)
public class BackupRulesTest {
	@Test
	public void exportAndImportRefusals() throws Exception {
		GameData.putTitle();
		final File storage = Environment.getExternalStorageDirectory();
		final File folder = new File(storage, "backup");
		final File full = new File(storage, "full");
		folder.mkdirs();
		full.mkdirs();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		ShadowStatFs.registerStats(full, 100, 1, 1);
		final File files = RuntimeEnvironment.getApplication().getFilesDir();
		ShadowStatFs.registerStats(files, 100000, 50000, 50000);
		final AdvActivity activity = AppHost.toTitle();

		// (the gate's licence dialog stays up behind the game)
		final long showing = ShadowAlertDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
		// Refusals: いいえ on the question, Back on the folder picker; nothing is written and the
		// worker takes the next request.
		BackupJobTest.menu(activity, 11, "セーブデータエクスポート");
		BackupJobTest.dialog("セーブデータを書き出しますか？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(300);
		BackupJobTest.menu(activity, 11, "セーブデータエクスポート");
		BackupJobTest.dialog("セーブデータを書き出しますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ActivityController<SelectDirectory> picker = BackupJobTest.picker(activity, true);
		picker.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BackupJobTest.close(activity, picker);
		AppHost.run(500);
		assertEquals(showing, ShadowAlertDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

		// No slot yet: nothing to write.
		export(activity, null);
		BackupJobTest.dialog("書き出すセーブデータがありません。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, storage.listFiles((d, n) -> n.endsWith(".bak")).length);

		final SaveSlot slot = new SaveSlot(0);
		slot.text = "残す";
		slot.data = new byte[100];
		assertTrue(SaveDataManager.writeSlot(0, slot));
		final File hdr = new File(AppState.localFilesPath, "savedata0000.dat.hdr");

		// A folder without room: the warning gives the sizes in KB (data + 10 KB, free space).
		export(activity, "full");
		final long need = (hdr.length() + 100 + 10 * 1024) / 1024;
		final long free = new android.os.StatFs(full.getPath()).getAvailableBytes() / 1024;
		BackupJobTest.dialog("空き容量が足りません。\n必要な容量：" + need + "KB\n空き容量：" + free + "KB")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, full.list().length);

		// The name (date to the minute) exists: asked first, いいえ keeps the old file.
		final long now = System.currentTimeMillis();
		for (long t : new long[] { now, now + 60000 }) {
			Files.write(new File(folder, DateStrings.toCompactDateTime(new Date(t)) + ".bak").toPath(), "old".getBytes());
		}
		export(activity, "backup");
		BackupJobTest.dialog("同じ名前のファイルがあります。上書きしますか？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(500);
		for (File f : folder.listFiles()) {
			assertArrayEquals("old".getBytes(), Files.readAllBytes(f.toPath()));
		}

		// Import of a file whose version entry is cut short: the read error, slots kept.
		final String pkg = activity.getPackageName();
		importFile(activity, zip(new File(folder, "cut.bak"), pkg, new byte[] { 0, 0 }));
		BackupJobTest.dialog("ファイルを読み込めませんでした。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(hdr.exists());

		// Import that does not fit in the files folder: the sizes (read + 10 KB, free), slots kept.
		ShadowStatFs.registerStats(files, 100, 1, 1);
		final File bak = zip(new File(folder, "good.bak"), pkg, new byte[] { 0, 0, 0, 1, 0 });
		importFile(activity, bak);
		final long freeFiles = new android.os.StatFs(files.getPath()).getAvailableBytes() / 1024;
		BackupJobTest.dialog("空き容量が足りません。\n必要な容量：" + (5 + 3 + 10 * 1024) / 1024 + "KB\n空き容量：" + freeFiles + "KB")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(hdr.exists());
		assertEquals("残す", SaveDataManager.getSlot(0).text);
	}

	private static void export(AdvActivity activity, String into) throws Exception {
		AppHost.run(300);
		BackupJobTest.menu(activity, 11, "セーブデータエクスポート");
		BackupJobTest.dialog("セーブデータを書き出しますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ActivityController<SelectDirectory> picker = BackupJobTest.picker(activity, true);
		if (into != null) {
			BackupJobTest.click(picker.get(), into);
		}
		picker.get().findViewById(R.id.select_button).performClick();
		BackupJobTest.close(activity, picker);
	}

	private static void importFile(AdvActivity activity, File bak) throws Exception {
		AppHost.run(300);
		BackupJobTest.menu(activity, 10, "セーブデータインポート");
		BackupJobTest.dialog("セーブデータを読み込みますか？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ActivityController<SelectDirectory> picker = BackupJobTest.picker(activity, false);
		BackupJobTest.click(picker.get(), bak.getParentFile().getName());
		BackupJobTest.click(picker.get(), bak.getName());
		BackupJobTest.close(activity, picker);
		final AlertDialog d = BackupJobTest.dialog("このファイルから読み込みますか？");
		assertTrue(shadowOf(d).isCancelable());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A .bak: the version entry (named after the package) with the given bytes, then advsys.dat (3 bytes). */
	private static File zip(File file, String pkg, byte[] version) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(pkg));
			out.write(version);
			out.putNextEntry(new ZipEntry("advsys.dat"));
			out.write(new byte[] { 7, 7, 7 });
		}
		return file;
	}
}
