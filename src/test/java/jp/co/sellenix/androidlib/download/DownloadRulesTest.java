package jp.co.sellenix.androidlib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.checksum.CheckState;
import jp.co.sellenix.androidlib.util.checksum.Md5CheckTask;
import jp.co.sellenix.clannad.AppHost;
import standin.FileServer;
import standin.HostRunner;

/** Rules of the game-data download: the list file, the MD5 list and the resumable transfer. */
@RunWith(HostRunner.class)
public class DownloadRulesTest {
	private File dir;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = Files.createTempDirectory("data").toFile();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * name,size,dest lines in order; a mirror line goes to the pool; a size that does not parse
	 * drops the line; ";" ends the list; a missing .org is read under its .txt name. The bytes
	 * left count a partial .download, a missing file in full, and nothing for a larger file.
	 */
	@Test
	public void listFileEntriesMirrorsAndBytesLeft() throws Exception {
		write(new File(dir, "l.txt"), ("http://127.0.0.1:18080/1\na.bin,100,aaa\nb.bin,x,bbb\n\nc.bin,300\n"
				+ "e.bin,50\n;\nd.bin,400\n").getBytes("UTF-8"));
		final FileDownloadList list = new FileDownloadList();
		assertTrue(list.loadList(dir.getPath() + File.separator, "l.org"));
		assertArrayEquals(new String[] { "a.bin:aaa", "c.bin:", "e.bin:" }, list.getEntries());
		assertEquals(450L, list.totalSize.longValue());
		assertEquals("http://127.0.0.1:18080/1", list.urlPool.pickRandom());

		write(new File(dir, "a.bin.download"), new byte[40]);
		write(new File(dir, "e.bin"), new byte[80]);
		assertTrue(list.countRemainingBytes(dir.getPath(), dir.getPath(), "l.txt"));
		assertEquals(450L, list.totalSize.longValue());
		assertEquals(60L + 300L, list.remainingSize.longValue());
		assertFalse(list.countRemainingBytes(dir.getPath(), dir.getPath(), "none.txt"));
	}

	/**
	 * "path:md5" entries under the data folder, split at the last colon and matched without
	 * regard to case; an entry without a colon is skipped and a blank one ends the list. A damaged
	 * file gives NG and is deleted, leaving the abend marker for the next start; a missing file
	 * has no hash and counts as sound, and a sound check clears the marker.
	 */
	@Test
	public void md5ListChecksDeletesDamagedAndCountsMissingAsSound() throws Exception {
		AppState.sdDataPath = dir.getPath() + File.separator;
		final byte[] good = "sound data".getBytes("UTF-8");
		write(new File(dir, "ok.bin"), good);
		write(new File(dir, "bad.bin"), "damaged".getBytes("UTF-8"));
		write(new File(dir, "after.bin"), "damaged".getBytes("UTF-8"));
		final String md5 = md5(good);
		final File marker = new File(activity.getFilesDir(), "check_game_data_abend.dat");

		assertEquals(CheckState.NG, check("ok.bin : " + md5.toUpperCase(), "nocolon", "bad.bin:" + md5,
				"gone.bin:" + md5));
		assertFalse(new File(dir, "bad.bin").exists());
		assertTrue(marker.exists());

		assertEquals(CheckState.OK, check("ok.bin:" + md5, "gone.bin:" + md5, " ", "after.bin:" + md5));
		assertTrue(new File(dir, "ok.bin").exists() && new File(dir, "after.bin").exists());
		assertFalse(marker.exists());
	}

	/**
	 * One run over the list: a file already there at its listed size, in a folder or not, is not
	 * fetched; a partial .download goes on 2048 bytes before its end with Range requests, keeping
	 * the bytes before, and takes its name when complete; a file the server lacks ends the run
	 * unfinished after the mirror's tries, reported as a failure (not as an interruption).
	 */
	@Test
	public void resumesPartialFilesSkipsCompleteOnesAndFailsOnAMissingOne() throws Exception {
		final File root = Files.createTempDirectory("server").toFile();
		final byte[] b = new byte[100000];
		new Random(15).nextBytes(b);
		new File(root, "1/sub").mkdirs();
		new File(dir, "sub").mkdirs();
		write(new File(root, "1/b.bin"), b);
		write(new File(root, "1/sub/d.bin"), new byte[] { 9, 9, 9, 9, 9 });
		write(new File(dir, "a.bin"), new byte[700]);
		write(new File(dir, "sub/d.bin"), new byte[5]);
		final byte[] part = Arrays.copyOf(b, 50000);
		Arrays.fill(part, 0, 16, (byte) 7);
		write(new File(dir, "b.bin.download"), part);

		final FileServer server = FileServer.start(root, 0);
		try {
			final UrlPool mirrors = new UrlPool();
			mirrors.add("http://127.0.0.1:" + server.getPort() + "/1");
			final DownloadTask task = new DownloadTask(activity, false);
			task.setListener(mirrors);
			task.prepareSingle(0, "l.org", false);
			task.setBasePath(dir.getPath());
			task.setSizes(new ArrayList<>(Arrays.asList(700L, (long) b.length, 5L, 10L)));
			task.setTotalSize(700 + b.length + 5 + 10);
			task.execute(new ArrayList[] { new ArrayList<>(Arrays.asList("a.bin", "b.bin", "sub/d.bin", "c.bin")) });
			// the end of the run and the dialog's close come on different threads
			AppHost.runUntil(() -> task.finished && task.progressDialog == null, 20000);

			assertTrue(task.finished);
			assertFalse(task.allDone);
			assertFalse(task.cancelled);
			assertNull(task.progressDialog);
			final byte[] expected = b.clone();
			Arrays.fill(expected, 0, 16, (byte) 7);
			assertArrayEquals(expected, Files.readAllBytes(new File(dir, "b.bin").toPath()));
			assertFalse(new File(dir, "b.bin.download").exists());
			assertEquals(700, new File(dir, "a.bin").length());
			assertArrayEquals(new byte[5], Files.readAllBytes(new File(dir, "sub/d.bin").toPath()));
			assertFalse(new File(dir, "c.bin").exists());
		} finally {
			server.stop();
		}
	}

	/**
	 * The start-up check (FileDownloader.isDownloadComplete): the data set counts as downloaded
	 * when the list (.org, or else .txt) is readable and every listed file is in the data folder;
	 * a missing file or a forced download asks for the download; a list whose sizes sum to 0 and
	 * does not match the folder is deleted.
	 */
	@Test
	public void startUpCheckNeedsTheListAndEveryListedFile() throws Exception {
		AppState.appContext = activity;
		final File list = new File(activity.getFilesDir(), "list01.org");
		write(list, "http://127.0.0.1:18080/1\na.bin,10\nsub/b.bin,5\n".getBytes("UTF-8"));
		write(new File(dir, "a.bin"), new byte[10]);
		new File(dir, "sub").mkdirs();
		write(new File(dir, "sub/b.bin"), new byte[5]);
		final FileDownloader downloader = new FileDownloader(activity);
		downloader.prepare("list01.org", dir.getPath() + File.separator, 1);
		assertTrue(downloader.isDownloadComplete());
		downloader.setForceDownload(true);
		assertFalse(downloader.isDownloadComplete());
		downloader.setForceDownload(false);

		assertTrue(list.renameTo(new File(activity.getFilesDir(), "list01.txt")));
		assertTrue(downloader.isDownloadComplete());
		assertTrue(new File(dir, "sub/b.bin").delete());
		assertFalse(downloader.isDownloadComplete());
		assertTrue(new File(activity.getFilesDir(), "list01.txt").exists());

		write(list, "a.bin\nsub/b.bin\n".getBytes("UTF-8"));
		assertFalse(downloader.isDownloadComplete());
		assertFalse(list.exists());
	}

	/**
	 * The font unzip: only .ttf entries are written, beside the zip and without their folders,
	 * and the zip is deleted; a file that is not a .zip is not unpacked and the user is told.
	 */
	@Test
	public void fontUnzipTakesTheTtfEntriesOnly() throws Exception {
		final File zipFile = new File(dir, "f.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			zip.putNextEntry(new ZipEntry("f/readme.txt"));
			zip.write(1);
			zip.putNextEntry(new ZipEntry("f/x.ttf"));
			zip.write(new byte[] { 1, 2, 3 });
		}
		new FontUnzipTask(activity).execute(zipFile.getPath());
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
		assertEquals("フォントファイルを使用しますか？",
				String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		assertArrayEquals(new String[] { "x.ttf" }, dir.list());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "x.ttf").toPath()));

		new FontUnzipTask(activity).execute(new File(dir, "x.ttf").getPath());
		assertTrue(AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("解凍できませんでした。", ShadowToast.getTextOfLatestToast());
		// a zip without a .ttf gives no font either
		final File textOnly = new File(dir, "t.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(textOnly))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.write(1);
		}
		new FontUnzipTask(activity).execute(textOnly.getPath());
		assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000));
		assertEquals("解凍できませんでした。", ShadowToast.getTextOfLatestToast());
	}

	private CheckState check(String... entries) throws Exception {
		final CheckState[] result = new CheckState[1];
		final Md5CheckTask task = new Md5CheckTask(activity, false, entries);
		task.setCallback(state -> result[0] = state);
		task.execute();
		AppHost.runUntil(() -> result[0] != null, 10000);
		return result[0];
	}

	private static void write(File file, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	private static String md5(byte[] bytes) throws Exception {
		final StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
