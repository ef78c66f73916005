package jp.co.sellenix.advsys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.sellenix.advsys.backlog.BacklogBuffer;
import jp.co.sellenix.advsys.backlog.BacklogData;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.c.ExternalArchive;
import jp.co.sellenix.androidlib.file.ArchiveManager;
import standin.HostRunner;

/**
 * Rules the in-game save, load, suspend, rollback and backlog rest on: the slot files and their
 * names, the header, the thumbnail hand-off, the suspend slot, the rollback history ring and the
 * backlog ring.
 */
@RunWith(HostRunner.class)
public class SaveHistoryRulesTest {
	private File files;

	@BeforeClass
	public static void loadLibrary() {
		// in the app the Activity class loads prot before any diff is made
		System.loadLibrary("prot");
	}

	@Before
	public void setUp() {
		AppState.init(RuntimeEnvironment.getApplication());
		files = new File(AppState.localFilesPath);
	}

	private static SaveSlot slot(String name, String text, byte[] data) {
		final SaveSlot s = new SaveSlot(-1);
		s.loaded = true;
		s.name = name;
		s.text = text;
		s.data = data;
		return s;
	}

	private static String[] header(File hdr) throws Exception {
		try (DataInputStream in = new DataInputStream(new FileInputStream(hdr))) {
			return new String[] { in.readUTF(), in.readUTF() };
		}
	}

	@Test
	public void slotFilesHeaderThumbnailAndLatest() throws Exception {
		// the start-up scan lists every slot (empty ones too); one past the list is refused
		SaveDataManager.deleteAllSlots();
		SaveDataManager.scanAllSlots();
		assertEquals(SaveDataManager.maxSlots, SaveDataManager.slotCount());
		assertFalse(SaveDataManager.getSlot(0).loaded);
		Files.write(new File(files, "thumbTemp.png").toPath(), new byte[] { 1, 2, 3 });
		assertFalse(SaveDataManager.writeSlot(SaveDataManager.maxSlots + 1, slot("n", "t", new byte[] { 9 })));

		// slot 0: payload, header (name, text as modified UTF-8) and the thumbnail moved from thumbTemp.png
		assertTrue(SaveDataManager.writeSlot(0, slot("章", "二頁", new byte[] { 5, 6, 7 })));
		assertArrayEquals(new byte[] { 5, 6, 7 }, Files.readAllBytes(new File(files, "savedata0000.dat").toPath()));
		assertArrayEquals(new String[] { "章", "二頁" }, header(new File(files, "savedata0000.dat.hdr")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(files, "savedata0000.dat.png").toPath()));
		assertFalse(new File(files, "thumbTemp.png").exists());
		assertEquals(0, SaveDataManager.latestSlot());
		assertEquals("二頁", SaveDataManager.getSlot(0).text);
		assertNull(SaveDataManager.getSlot(0).data);	// the list keeps only the header

		// saved again without a new thumbnail: the old one goes (no stale image); null strings are stored empty
		assertTrue(SaveDataManager.writeSlot(0, slot(null, null, new byte[] { 8 })));
		assertFalse(new File(files, "savedata0000.dat.png").exists());
		assertArrayEquals(new String[] { "", "" }, header(new File(files, "savedata0000.dat.hdr")));

		// a rescan: empty header strings read back as null; the latest slot is the newest header
		assertTrue(SaveDataManager.writeSlot(1, slot("b", "c", new byte[] { 4 })));
		new File(files, "savedata0000.dat.hdr").setLastModified(System.currentTimeMillis() + 60000);
		SaveDataManager.scanAllSlots();
		assertEquals(SaveDataManager.maxSlots, SaveDataManager.slotCount());
		assertNull(SaveDataManager.getSlot(0).name);
		assertNull(SaveDataManager.getSlot(0).text);
		assertEquals("c", SaveDataManager.getSlot(1).text);
		assertFalse(SaveDataManager.getSlot(2).loaded);
		assertEquals(0, SaveDataManager.latestSlot());

		// loading reads the slot into the suspend slot and marks a load waiting
		SaveDataManager.clearDirty();
		assertTrue(SaveDataManager.loadSlot(1));
		assertEquals("c", SaveDataManager.getSuspendSlot().text);
		assertEquals(4, SaveDataManager.getSuspendSlot().data[0]);
		assertTrue(SaveDataManager.isDirty());
		assertFalse(SaveDataManager.loadSlot(2));	// no files: nothing loaded, the suspend slot cleared
		assertNull(SaveDataManager.getSuspendSlot());
		assertFalse(SaveDataManager.loadSlot(SaveDataManager.maxSlots + 1));
	}

	@Test
	public void suspendDataIsTheMachinesSnapshotAndOnlyItsDatCounts() throws Exception {
		// no ADV scene: nothing to save, and that counts as done
		assertNull(AdvMachine.getTypeOrdinals());
		assertTrue(SaveDataManager.saveSuspendData());
		assertFalse(SaveDataManager.hasSuspendData());
		assertFalse(SaveDataManager.loadSuspendData());
		assertFalse(SaveDataManager.lockIfSuspendLoaded());

		final AdvMachine machine = new AdvMachine(100);
		machine.setLocalValue(81, 5);
		SaveDataManager.scanAllSlots();
		final int slots = SaveDataManager.slotCount();
		assertTrue(SaveDataManager.saveSuspendData());
		assertTrue(SaveDataManager.hasSuspendData());
		assertEquals(slots, SaveDataManager.slotCount());	// the suspend slot is not a list slot
		final byte[] dat = Files.readAllBytes(new File(files, "savedata_suspend.dat").toPath());
		assertEquals(machine.writeSaveSlot(0, null), dat.length);

		// resume reads it into the suspend slot; the purchase gate reads variable 81 from it
		assertTrue(SaveDataManager.loadSuspendData());
		assertTrue(SaveDataManager.lockIfSuspendLoaded());
		assertEquals(5, machine.jumpToLabel(SaveDataManager.getSuspendSlot().data));

		// delete removes the data file only; without it there is no suspend data
		SaveDataManager.deleteSuspendData();
		assertFalse(SaveDataManager.hasSuspendData());
		assertTrue(new File(files, "savedata_suspend.dat.hdr").exists());
		SaveDataManager.clearSuspendSlot();
		assertFalse(SaveDataManager.loadSuspendData());
		machine.start();
		assertNull(AdvMachine.getTypeOrdinals());
	}

	@Test
	public void rollbackHistoryUndoesUpTo127PagesInOrder() throws Exception {
		final AdvMachine machine = new AdvMachine(100);
		final DiffHistory history = new DiffHistory();
		assertFalse(history.save(0, machine));	// not allocated
		history.allocate(machine.writeSaveSlot(0, null));
		assertNull(history.getBuffer());

		final byte[][] frames = new byte[200][];
		for (int i = 0; i < frames.length; i++) {
			machine.setLocalValue(10, i);
			assertTrue(history.save(0, machine));
			frames[i] = history.getBuffer().clone();
		}
		// the newest frame is on show; each undo gives the page before, at most 127 times
		int undone = 0;
		while (history.undo()) {
			undone++;
			assertArrayEquals("undo " + undone, frames[frames.length - 1 - undone], history.getBuffer());
		}
		assertEquals(127, undone);

		// after a reset (a load) the history starts again: one page cannot go back
		history.reset();
		machine.setLocalValue(10, -1);
		assertTrue(history.save(0, machine));
		assertFalse(history.undo());
		machine.start();
	}

	/** Three pages: each sets int variable 5 to its number, then shows a message and waits. */
	private static byte[] threePages() {
		final java.io.ByteArrayOutputStream c = new java.io.ByteArrayOutputStream();
		c.write(0x11);	// MSGSTART
		for (int page = 1; page <= 3; page++) {
			c.write(0xf1); c.write(0); c.write(4); int32(c, page);	// text marker
			push(c, page); push(c, 5); push(c, 3); c.write(0xa2);	// iv[5] = page
			final byte[] text = ("p" + page).getBytes();
			c.write(0xf0); c.write(0); c.write(3 + text.length); c.write(2); c.write(0); c.write(text.length);
			c.write(text, 0, text.length);
			c.write(0xf0); c.write(0); c.write(3); c.write(2); c.write(0); c.write(0);	// name ""
			push(c, c.size() + 17); push(c, 0); c.write(0x10); c.write(0x12);	// MSG, MSGWAITBUTTON
		}
		final byte[] code = c.toByteArray();
		final byte[] out = new byte[20 + code.length];
		out[1] = 20;	// start
		out[11] = 20;	// position
		System.arraycopy(code, 0, out, 20, code.length);
		return out;
	}

	private static void push(java.io.ByteArrayOutputStream c, int v) {
		c.write(0xf0); c.write(0); c.write(5); c.write(1); int32(c, v);
	}

	private static void int32(java.io.ByteArrayOutputStream c, int v) {
		c.write(v >>> 24); c.write(v >>> 16); c.write(v >>> 8); c.write(v);
	}

	/** One user input, then frames until the machine waits for the button again. */
	private static RunState step(AdvMachine m, boolean next, boolean rollback) {
		final InputFlags in = new InputFlags();
		if (next) {
			in.setNext();
		}
		if (rollback) {
			in.setRollback();
		}
		RunState s = m.update(in);
		for (int i = 0; i < 10 && s != RunState.WAITBUTTON; i++) {
			s = m.update(new InputFlags());
		}
		return s;
	}

	@Test
	public void rollbackGoesBackAPageOnlyWhenUnlocked() throws Exception {
		// the script as the game has it: a file of the mounted data folder (a restore reads it again)
		final byte[] script = threePages();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final String data = "Android/data/" + RuntimeEnvironment.getApplication().getPackageName();
		final File file = new File(Environment.getExternalStorageDirectory(), data + "/scr/rb.psb");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), script);
		ArchiveManager.mount(new ExternalArchive(data));
		final AdvMachine m = new AdvMachine(100);
		m.loadThumbnail("scr/rb.psb", script.length, script);
		m.clearState();
		assertEquals(RunState.WAITBUTTON, step(m, false, false));
		assertEquals(1, m.getLocalValue(5));
		assertFalse(m.isRollbackLocked());
		step(m, true, false);
		step(m, true, false);
		assertEquals(3, m.getLocalValue(5));

		// an event's lock level (ONE, TWO) refuses the user's rollback; a requested one still goes
		m.setLayer(AdvMachine.ONE);
		assertTrue(m.isRollbackLocked());
		step(m, false, true);
		assertEquals(3, m.getLocalValue(5));
		m.requestRollback();
		assertEquals(RunState.WAITBUTTON, step(m, false, false));
		assertEquals(2, m.getLocalValue(5));
		m.setLayer(AdvMachine.ZERO);
		// the sound state can forbid it too (an event's "music" switch is the rollback permit)
		m.getSoundState().setMusicEnabled(false);
		step(m, false, true);
		assertEquals(2, m.getLocalValue(5));
		m.getSoundState().setMusicEnabled(true);
		assertEquals(RunState.WAITBUTTON, step(m, false, true));
		assertEquals(1, m.getLocalValue(5));
		// the first page has nothing before it
		step(m, false, true);
		assertEquals(1, m.getLocalValue(5));
		m.start();
	}

	@Test
	public void backlogRingKeeps127EntriesNewestFirstAndRewinds() {
		final BacklogBuffer ring = new BacklogBuffer();
		assertFalse(ring.hasRoom());	// "has an entry"
		assertNull(ring.getBacklog(0));

		for (int i = 0; i < 130; i++) {
			assertTrue(ring.add("v" + i, new String[] { "名", null, null, null }, new String[] { "頁" + i, null, null, null }));
		}
		assertTrue(ring.hasRoom());
		final BacklogData newest = ring.getBacklog(0);
		assertEquals("v129", newest.getText());
		assertEquals("名", newest.getName(0));
		assertEquals("頁129", newest.getValue(0));
		assertEquals("頁3", ring.getBacklog(126).getValue(0));	// the three oldest were dropped
		assertNull(ring.getBacklog(127));

		// an entry larger than its 5120-byte slot is refused and nothing moves
		final char[] big = new char[6000];
		Arrays.fill(big, 'x');
		final int head = ring.getHeadIndex();
		assertFalse(ring.add(new String(big), new String[4], new String[4]));
		assertEquals(head, ring.getHeadIndex());
		assertEquals("v129", ring.getBacklog(0).getText());

		// rollback rewinds to the head a save recorded: later entries go
		ring.add("a", new String[4], new String[4]);
		ring.add("b", new String[4], new String[4]);
		ring.rewindTo(head);
		assertEquals("v129", ring.getBacklog(0).getText());
		ring.clear2();
		assertFalse(ring.hasRoom());
		assertNull(ring.getBacklog(0));
	}
}
