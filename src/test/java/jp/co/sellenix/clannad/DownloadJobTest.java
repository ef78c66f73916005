package jp.co.sellenix.clannad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SceneState;
import standin.FileServer;
import standin.HostRunner;

/**
 * Job 14: at the first start (behind the gate) the game fetches its list from the stand-in server,
 * offers the data set, downloads it, resumes after the network broke off, checks the MD5 and goes
 * on to the title; the data check of the title's options menu then finds the data sound, a
 * damaged file damaged, and a missing file as the code counts it (sound).
 */
@RunWith(HostRunner.class)
public class DownloadJobTest {
	@Test
	public void firstStartDownloadsResumesChecksAndTheMenuCheckReportsAMissingFile() throws Exception {
		// The server's folder: the list (a mirror line, then name,size,md5) and the data set.
		final File root = Files.createTempDirectory("server").toFile();
		final byte[] data = new byte[8 << 20];
		new Random(14).nextBytes(data);
		final File served = new File(root, "1/data.bin");
		served.getParentFile().mkdirs();
		write(served, data);
		write(new File(root, "list01.org"), ("http://127.0.0.1:18080/1\ndata.bin," + data.length + ","
				+ md5(data) + "\n;\n").getBytes("UTF-8"));
		final FileServer first = FileServer.start(root, FileServer.PORT);
		FileServer server = null;
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
			final AdvActivity activity = (AdvActivity) AppHost.launch();
			AppHost.passGate(activity);

			AlertDialog d = waitDialog("確認");
			assertTrue(message(d).startsWith("ゲームをプレイするにはデータのダウンロードが必要です。"));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			d = waitDialog(null);
			assertTrue(String.valueOf(shadowOf(d).getTitle()).contains("ダウンロード方法を選択して下さい。"));
			assertArrayEquals(new CharSequence[] { "ゲームデータ（9MB）" }, shadowOf(d).getItems());
			shadowOf(d).clickOnItem(0);
			d = waitDialog("ダウンロード確認");
			assertEquals("ゲームデータ（9MB）でダウンロードします\n", message(d));

			// The network breaks off once the first bytes are stored.
			final File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
			final File part = new File(dir, "data.bin.download");
			final Thread cut = new Thread(() -> {
				final long end = System.currentTimeMillis() + 10000;
				while (part.length() == 0 && System.currentTimeMillis() < end) {
					Thread.yield();
				}
				first.stop();
			});
			cut.start();
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			d = waitDialog("ダウンロードエラー");
			assertTrue(part.length() > 2048 && part.length() < data.length);
			assertFalse(new File(dir, "data.bin").exists());

			// The server comes back; its copy now differs in the bytes the game already holds, so
			// only a download that goes on from the partial file (Range) gives the listed MD5.
			try (RandomAccessFile f = new RandomAccessFile(served, "rw")) {
				f.write(new byte[16]);
			}
			server = FileServer.start(root, FileServer.PORT);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			d = waitDialog("確認");
			assertEquals("ダウンロードが正常に終了しました。\n", message(d));
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "data.bin").toPath()));
			assertTrue(new File(activity.getFilesDir(), "list01.org").exists());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			assertTrue(AppHost.runUntil(() -> AdvActivity.getSceneState() == SceneState.InTitle, 20000));
			assertEquals("ゲームデータは正常です。", message(dataCheck(activity)));
			// A damaged file fails the check and is deleted by it; a missing file gives no hash,
			// which the check counts as sound (the next start downloads it again).
			try (RandomAccessFile f = new RandomAccessFile(new File(dir, "data.bin"), "rw")) {
				f.write(new byte[16]);
			}
			assertEquals("ゲームデータに異常があります。再度ダウンロードしてください。", message(dataCheck(activity)));
			assertFalse(new File(dir, "data.bin").exists());
			assertEquals("ゲームデータは正常です。", message(dataCheck(activity)));
		} finally {
			first.stop();
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The title's options menu: データチェック, then はい; returns the result dialog. */
	private static AlertDialog dataCheck(AdvActivity activity) throws Exception {
		final RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		final MenuItem item = menu.findItem(8);
		assertEquals("データチェック", item.getTitle());
		activity.onOptionsItemSelected(item);
		final AlertDialog ask = waitDialog("データチェック");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final AlertDialog result = waitDialog("お知らせ");
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return result;
	}

	private static Dialog before;

	/** Waits for the next showing alert with the title (any for null). */
	private static AlertDialog waitDialog(String title) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		AppHost.runUntil(() -> {
			final Dialog latest = ShadowDialog.getLatestDialog();
			if (latest instanceof AlertDialog && latest.isShowing() && latest != before
					&& (title == null || title.equals(String.valueOf(shadowOf((AlertDialog) latest).getTitle())))) {
				found[0] = (AlertDialog) latest;
			}
			return found[0] != null;
		}, 20000);
		if (found[0] == null) {
			throw new AssertionError("no dialog " + title);
		}
		before = found[0];
		return found[0];
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void write(File file, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	static String md5(byte[] bytes) throws Exception {
		final StringBuilder s = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
