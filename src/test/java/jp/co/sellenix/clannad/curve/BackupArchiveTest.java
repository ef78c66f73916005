package jp.co.sellenix.clannad.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.ClannadActivity;
import market.billing.service.binder.StandInBillingHost;
import standin.HostRunner;

/**
 * The save backup (.bak): a zip whose first entry, named after the package, holds versionCode and
 * the purchased flag, then the save files by name. Import checks it in a dry run first.
 */
@RunWith(HostRunner.class)
public class BackupArchiveTest {
	private static final String[] NAMES = { "advsys.dat", "savedata0000.dat.hdr", "savedata0000.dat" };

	@Test
	public void exportWritesTheVersionEntryFirstAndImportChecksItBeforeRestoring() throws Exception {
		final Context context = launch();
		final String pkg = context.getPackageName();
		final File dir = context.getFilesDir();
		for (int i = 0; i < NAMES.length; i++) {
			final File f = new File(dir, NAMES[i]);
			Files.write(f.toPath(), ("data of " + NAMES[i]).getBytes("UTF-8"));
			f.setLastModified(1700000000000L + i * 60000L);
		}
		// As BackupTask does on this unpaid device: purchase check, the save files by name, create.
		final SaveExporter exporter = new SaveExporter(context);
		exporter.checkFlags();
		exporter.clearEntries();
		for (String name : NAMES) {
			exporter.addEntry(name);
		}
		final File bak = new File(context.getCacheDir(), "202601010000.bak");
		assertTrue(exporter.create(bak.getPath()));
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(bak))) {
			assertEquals(pkg, in.getNextEntry().getName());
			final DataInputStream data = new DataInputStream(in);
			assertEquals(1, data.readInt());		// the manifest's versionCode
			assertFalse(data.readBoolean());	// not purchased
			assertEquals(-1, in.read());
			for (String name : NAMES) {
				assertEquals(name, in.getNextEntry().getName());
			}
			assertNull(in.getNextEntry());
		}

		for (String name : NAMES) {
			new File(dir, name).delete();
		}
		final SaveImporter importer = new SaveImporter(context);
		importer.onStart();
		// The dry run reads everything and counts the bytes but writes nothing.
		assertTrue(importer.extract(bak.getPath()));
		assertFalse(importer.isSkipped());
		assertEquals(3 * 8 + 10 + 20 + 16, importer.getBytesRead());
		assertFalse(new File(dir, NAMES[0]).exists());
		assertTrue(importer.extractExternal(bak.getPath()));
		for (int i = 0; i < NAMES.length; i++) {
			final File f = new File(dir, NAMES[i]);
			assertArrayEquals(("data of " + NAMES[i]).getBytes("UTF-8"), Files.readAllBytes(f.toPath()));
			assertEquals(1700000000000L + i * 60000L, f.lastModified(), 2000);
		}

		// An export from a device where a product was bought is refused here, by its own message.
		new File(dir, NAMES[0]).delete();
		File other = zip(context, pkg, version(true), "advsys.dat");
		importer.onStart();
		assertFalse(importer.extract(other.getPath()));
		assertTrue(importer.isSkipped());
		assertFalse(importer.hasError);
		assertNotNull(importer.getMessage());
		assertFalse(importer.extractExternal(other.getPath()));
		assertFalse(new File(dir, NAMES[0]).exists());

		// The version entry must come first.
		other = zip(context, "advsys.dat", version(false), pkg);
		importer.onStart();
		assertFalse(importer.extract(other.getPath()));
		assertFalse(importer.isSkipped());

		// Entries go into the files directory by plain name: a name with a path separator fails.
		other = zip(context, pkg, version(false), "sub/advsys.dat");
		importer.onStart();
		assertFalse(importer.extractExternal(other.getPath()));
		assertTrue(importer.hasError);
		assertFalse(new File(dir, "sub").exists());
	}

	/** The host's part, as the launcher starts the app (signed package, store stand-in bound). */
	private static Context launch() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		StandInBillingHost.install(app);
		Robolectric.buildActivity(ClannadActivity.class).setup();
		// The app takes its place (AppState.activity) once the licence check has answered.
		for (int i = 0; i < 250 && AppState.activity == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return AppState.activity.getApplicationContext();
	}

	/** A version entry's content: versionCode 1 and the purchased flag. */
	private static byte[] version(boolean purchased) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeBoolean(purchased);
		return bytes.toByteArray();
	}

	/** A .bak made elsewhere: the first entry with the given content, then an entry of 4 bytes. */
	private static File zip(Context context, String first, byte[] content, String second) throws Exception {
		final File f = new File(context.getCacheDir(), "other.bak");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new ZipEntry(first));
			out.write(content);
			out.putNextEntry(new ZipEntry(second));
			out.write("data".getBytes("UTF-8"));
		}
		return f;
	}
}
