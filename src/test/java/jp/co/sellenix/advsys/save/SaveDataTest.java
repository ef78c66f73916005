/*
 * Checks the on-disk layout of the system save file and how SaveData repairs it. Before each test,
 * the file is deleted so that readFile rebuilds it from the defaults. The tests read raw bytes at
 * fixed offsets, change fields and write them back, then patch the bytes and read again. SaveData
 * is a singleton shared by both tests, so each test relies on that fresh read to start clean.
 */
package jp.co.sellenix.advsys.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellenix.androidlib.AppState;
import standin.HostRunner;

/** Rules of the system save advsys.dat: its size, header (names, globals, bit sets) and settings block. */
@RunWith(HostRunner.class)
public class SaveDataTest {
	/**
	 * Header plus settings: the 1024-byte settings block starts at 59392, and 59392 + 1024 =
	 * 60416.
	 */
	private static final int SIZE = 60416;
	/** The settings block's offset in the file. */
	private static final int S = 59392;

	/**
	 * Same instance in every test; state left by one test is only cleared by the default rebuild
	 * in startWithoutFile.
	 */
	private final SaveData save = SaveData.getInstance();
	private File file;

	@Before
	public void startWithoutFile() {
		AppState.init(RuntimeEnvironment.getApplication());
		file = new File(SaveData.getSaveFilePath());
		file.delete();
		// A missing file is created with the defaults.
		assertTrue(save.readFile());
		assertEquals(SIZE, file.length());
	}

	@Test
	public void settingsBlockHasItsLayoutDefaultsAndRepairsBadValues() throws Exception {
		final SystemSettings s = save.settings;
		assertEquals(255, s.masterVolume);
		assertEquals(76, s.bgmVolume);
		assertEquals(1, s.speed);
		assertEquals(35, s.speedDelay);
		assertEquals(1, s.textSpeedLevel);
		assertEquals(0x80, s.optionLevel);
		assertTrue(s.messageWindowVisible);
		assertTrue(s.keyBindings.isSet(25));
		assertNull(s.fontPath);
		ByteBuffer b = bytes();
		assertEquals(1024, b.getInt(S));
		assertEquals(51, b.getInt(S + 24));
		assertEquals(229, b.getInt(S + 40));
		assertEquals(1, b.get(S + 44));
		assertEquals(-1, b.getInt(S + 45));
		assertEquals(140, b.getInt(S + 61));
		assertEquals(0, b.getShort(S + 73));	// no user font: empty UTF
		assertEquals(0x80, b.getInt(S + 75 + 16));

		s.bgmVolume = 10;
		s.speed = 2;
		s.speedDelay = SystemSettings.speedToDelay(2);
		s.fontIndex = 3;
		s.fontPath = "/f.ttf";
		s.textSpeedLevel = 2;
		s.optionLevel = 0x40;
		assertTrue(save.writeFile());
		b = bytes();
		// The user font is stored as a UTF string at S + 73, so later fields move with its length.
		// With "/f.ttf" (6 bytes) the text speed level sits at 75 + 6 = 81 and optionLevel at 91 +
		// 6 = 97.
		assertEquals(10, b.getInt(S + 28));
		assertEquals(2, b.getInt(S + 53));
		// speedToDelay(2) gives 20, the delay stored next to speed.
		assertEquals(20, b.getInt(S + 57));
		assertEquals(3, b.getInt(S + 69));
		assertEquals(6, b.getShort(S + 73));
		assertEquals(2, b.getInt(S + 81));
		assertEquals(0x40, b.getInt(S + 97));

		// Out-of-range values: volumes are clamped, the others go back to their defaults.
		b.putInt(S + 28, 300).putInt(S + 32, -5).putInt(S + 49, 2).putInt(S + 53, 7).putInt(S + 57, 99)
				.putInt(S + 81, 3);
		// Patched fields: bgm 300 and se -5 (clamped), display mode 2, speed 7, delay 99 and text
		// speed level 3 (reset to defaults).
		write(b.array());
		assertTrue(save.readFile());
		assertEquals(255, s.bgmVolume);
		assertEquals(0, s.seVolume);
		assertEquals(0, s.displayMode);
		assertEquals(1, s.speed);
		assertEquals(35, s.speedDelay);
		assertEquals(1, s.textSpeedLevel);
		assertEquals("/f.ttf", s.fontPath);
		assertEquals(3, s.fontIndex);
		assertEquals(0x40, s.optionLevel);
	}

	@Test
	public void systemSaveKeepsNamesGlobalsAndBitSetsAndRefusesAnOversizedFile() throws Exception {
		save.setNames("岡崎", "朋也");
		save.fileUsed[45] = 7;
		save.fileUsed[4095] = -1;
		save.markFileUsed(5);
		save.markFileUsed(16383);
		save.markFileUsed(16384);	// out of the secondary set: ignored
		// Bit 319999 is the last bit of byte 39999 in the primary set.
		save.primaryBuffer.setBit(319999, true);
		save.settings.voiceVolume = 9;
		assertTrue(save.writeFile());
		assertEquals(SIZE, file.length());
		final ByteBuffer b = bytes();
		// int size, UTF names (6 bytes each), 4096 ints, primary (40001 bytes), secondary bits.
		assertEquals(SIZE, b.getInt(0));
		assertEquals(6, b.getShort(4));
		// 4-byte size plus two UTF names of 2 + 6 bytes each puts the globals at 20.
		assertEquals(7, b.getInt(20 + 45 * 4));
		// First secondary byte: the bit for file 5 reads as 0x20, so bits count from the low end
		// of each byte.
		assertEquals(0x20, b.get(20 + 16384 + 40001) & 0xff);
		// The settings block stays at its offset whatever the names' length.
		assertEquals(9, b.getInt(S + 36));

		// Memory is changed away from the file (file 6 newly marked), so the read must replace
		// rather than merge.
		save.setNames("", null);
		save.fileUsed[45] = 0;
		save.secondaryBuffer.clear();
		save.markFileUsed(6);
		assertTrue(save.readFile());
		assertEquals("岡崎", save.getTitle());
		assertEquals("朋也", save.getSubtitle());
		assertEquals(7, save.fileUsed[45]);
		assertEquals(-1, save.fileUsed[4095]);
		assertTrue(save.isFileUsed(5));
		assertTrue(save.isFileUsed(16383));
		assertFalse(save.isFileUsed(6));
		assertFalse(save.isFileUsed(16384));
		assertTrue(save.primaryBuffer.isSet(319999));

		// A file longer than the layout is replaced by the defaults.
		final byte[] longer = new byte[SIZE + 1];
		// A valid save followed by one extra zero byte; the length alone makes it rejected.
		System.arraycopy(b.array(), 0, longer, 0, SIZE);
		write(longer);
		assertTrue(save.readFile());
		assertEquals("", save.getTitle());
		assertEquals(0, save.fileUsed[45]);
		assertFalse(save.isFileUsed(5));
		assertEquals(229, save.settings.voiceVolume);
		assertEquals(SIZE, file.length());
	}

	private ByteBuffer bytes() throws Exception {
		return ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Overwrites the save file with exactly these bytes.
	 */
	private void write(byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
