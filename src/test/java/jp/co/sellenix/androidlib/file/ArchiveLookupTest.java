package jp.co.sellenix.androidlib.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.c.ExternalArchive;
import jp.co.sellenix.androidlib.c.PackArchive;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.Crc32;
import jp.co.sellenix.clannad.GameData;
import standin.HostRunner;

/**
 * Rules of the data lookup the start-up scene mounts: the data folder in external storage first,
 * then the pack archives (.tbl table of 77-bit entries sorted by name hash, data in NN.pak at
 * 2048-byte units); the first archive that has a name wins.
 */
@RunWith(HostRunner.class)
public class ArchiveLookupTest {
	private static final long SEED = 0x2468aceL;
	private static final int ROTATION = 10;

	@Test
	public void folderFirstThenPackEntriesByHashIgnoringCaseAndSlashes() throws Exception {
		final File dir = GameData.dataDir();
		GameData.write(new File(dir, "scr/a.psb"), bytes("loose a"));
		// the pack: 5 entries over two .pak files; "scr/a.psb" is also in the folder
		final String[] names = { "scr/a.psb", "bgm/bgm01.ogg", "cg/bg001.pt2", "sys/x.bin", "grp/logo.pt2" };
		final byte[][] pak = { new byte[3 * 2048], new byte[2 * 2048] };
		final TreeMap<Integer, long[]> entries = new TreeMap<>();
		for (int i = 0; i < names.length; i++) {
			final int index = i % 2;
			final int unit = i / 2;
			final byte[] data = bytes("packed " + names[i]);
			System.arraycopy(data, 0, pak[index], unit * 2048, data.length);
			entries.put(hash(names[i]), new long[] { index, unit, data.length });
		}
		GameData.write(new File(dir, "image1.tbl"), table(entries));
		GameData.write(new File(dir, "image100.pak"), pak[0]);
		GameData.write(new File(dir, "image101.pak"), pak[1]);

		final String base = "Android/data/" + RuntimeEnvironment.getApplication().getPackageName();
		ArchiveManager.mount(new ExternalArchive(base));
		ArchiveManager.mount(new PackArchive(new ExternalArchive(base), "image1.tbl"));

		assertArrayEquals(bytes("loose a"), FileLoader.loadBytes("scr/a.psb"));
		for (int i = 1; i < names.length; i++) {
			assertArrayEquals(names[i], bytes("packed " + names[i]), FileLoader.loadBytes(names[i]));
		}
		assertArrayEquals(bytes("packed cg/bg001.pt2"), FileLoader.loadBytes("CG\\BG001.PT2"));
		// an entry stream ends at the entry's length and tells it as available (sound reads so)
		try (InputStream in = FileLoader.open("sys/x.bin")) {
			assertEquals(bytes("packed sys/x.bin").length, in.available());
		}
		assertNull(FileLoader.open("scr/none.psb"));
		assertNull(FileLoader.open(" "));
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The 28-bit name hash the table is sorted by: CRC with the table's seed, rotated right. */
	private static int hash(String name) {
		final long crc = Crc32.checksum(name, SEED);
		final int shift = ROTATION >> 1;
		return (int) (((crc << (32 - shift)) | (crc >> shift)) & 0xfffffffL);
	}

	/** Header: "PP", entry offset 16, count, extra, rotation, seed (little-endian); then the entries. */
	private static byte[] table(TreeMap<Integer, long[]> entries) {
		final byte[] t = new byte[16 + (entries.size() * 77 + 7) / 8];
		t[0] = 'P';
		t[1] = 'P';
		t[2] = 16;
		t[4] = (byte) entries.size();
		t[10] = ROTATION;
		for (int i = 0; i < 4; i++) {
			t[12 + i] = (byte) (SEED >>> (8 * i));
		}
		int bit = 16 * 8;
		for (java.util.Map.Entry<Integer, long[]> e : entries.entrySet()) {
			bit = bits(t, bit, e.getKey(), 28);
			bit = bits(t, bit, e.getValue()[0], 4);
			bit = bits(t, bit, e.getValue()[1], 20);
			bit = bits(t, bit, e.getValue()[2], 25);
		}
		return t;
	}

	private static int bits(byte[] t, int at, long value, int count) {
		for (int i = count - 1; i >= 0; i--, at++) {
			if (((value >>> i) & 1) != 0) {
				t[at >> 3] |= 0x80 >> (at & 7);
			}
		}
		return at;
	}
}
