package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.androidlib.c.ArchiveSource;
import jp.co.sellenix.androidlib.file.ArchiveManager;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.clannad.GameData.Script;
import standin.HostRunner;

/**
 * Rules of the script VM: operators and their type rules, branches, far calls and returns (with
 * the call depth), and the VM save block (layout, restore of variables and call chain, resume
 * after the saved marker). Scripts are read through the mounted archives, as the game reads them.
 */
@RunWith(HostRunner.class)
public class VirtualMachineTest {
	/** A VM whose hooks take AdvMachine's forms: far calls read the mounted files; a message wait stops it. */
	static final class Vm extends VirtualMachine {
		final List<String> shown = new ArrayList<>();
		private boolean waiting;

		void begin(String file) {
			final byte[] data = FileLoader.loadBytes(file);
			loadScript(file, data.length, data);
			clearState();
		}

		/** Steps until a message wait (false) or until a step fails (true: at the end of the script). */
		boolean run() {
			waiting = false;
			while (!waiting) {
				if (!step()) {
					return !script.isInRange(pc);
				}
			}
			return false;
		}

		@Override
		boolean farCall(String file, int label) {
			final byte[] data = FileLoader.loadBytes(file);
			return data != null && resumeLoad(file, data.length, data, label);
		}

		@Override
		boolean farJump(String file, int label) {
			final byte[] data = FileLoader.loadBytes(file);
			return data != null && loadScriptAt(file, data.length, data, label);
		}

		@Override
		boolean farReturn() {
			return runNext();
		}

		@Override
		boolean showMessage(int flag, int offset, String name, String text) {
			shown.add(text);
			return true;
		}

		@Override
		boolean msgWaitButton() {
			waiting = true;
			return true;
		}
	}

	/** The scripts, read through one more mounted archive (the app's statics outlive a test method). */
	private static final Map<String, byte[]> files = new HashMap<>();
	private static boolean mounted;

	@Before
	public void mountScripts() {
		if (!mounted) {
			mounted = true;
			ArchiveManager.mount(new ArchiveSource() {
				@Override
				public InputStream open(String fileName) {
					final byte[] data = files.get(fileName);
					return data == null ? null : new ByteArrayInputStream(data);
				}
			});
		}
	}

	private static Vm start(String file, byte[] script) {
		files.put(file, script);
		final Vm vm = new Vm();
		vm.begin(file);
		return vm;
	}

	@Test
	public void operatorsFollowTheirTypeRules() throws Exception {
		// {left, op, right, result}: int operators, then comparisons and logic (1 = true)
		final int[][] ints = {
			{ 3, 0xb0, 4, 7 }, { 7, 0xb1, 10, -3 }, { 6, 0xb2, 7, 42 }, { -7, 0xb3, 2, -3 }, { -7, 0xb4, 2, -1 },
			{ 6, 0xb5, 3, 2 }, { 6, 0xb6, 3, 7 }, { 3, 0xb8, 3, 1 }, { 3, 0xb9, 3, 0 }, { 2, 0xba, 3, 0 },
			{ 2, 0xbb, 3, 1 }, { 3, 0xbc, 2, 1 }, { 3, 0xbd, 2, 0 }, { 2, 0xbe, 0, 0 }, { 2, 0xbf, 0, 1 },
		};
		final Script s = new Script(1);
		for (int i = 0; i < ints.length; i++) {
			s.pushInt(ints[i][0]).pushInt(ints[i][2]).op(ints[i][1]).store(3, i);
		}
		// NOT; strings: compared and joined lower-cased; an int against a string compares as text
		s.pushInt(0).op(0xb7).store(3, 20).pushInt(5).op(0xb7).store(3, 21);
		s.pushStr("Ab").pushStr("C").op(0xb0).store(4, 1000);
		s.pushStr("abc").pushStr("ABC").op(0xb8).store(3, 22);
		s.pushInt(10).pushStr("9").op(0xbc).store(3, 23);
		// globals live in the system save; an int variable past the end reads 0
		s.pushInt(55).store(5, 30).pushVar(5, 30).pushInt(1).op(0xb0).store(3, 24);
		s.pushInt(9).store(3, 25).pushVar(3, 99999).store(3, 25);
		final Vm vm = start("scr/ops.psb", s.build());
		assertTrue(vm.run());

		for (int i = 0; i < ints.length; i++) {
			assertEquals("op " + Integer.toHexString(ints[i][1]), ints[i][3], vm.intVars[i]);
		}
		assertEquals(1, vm.intVars[20]);
		assertEquals(0, vm.intVars[21]);
		assertEquals("abc", vm.strVars[1000]);
		assertEquals(1, vm.intVars[22]);
		assertEquals(0, vm.intVars[23]);
		assertEquals(55, SaveData.getInstance().fileUsed[30]);
		assertEquals(56, vm.intVars[24]);
		assertEquals(0, vm.intVars[25]);
	}

	@Test
	public void ifJumpsOnZeroAndLabelsCountFromTheCodeStart() throws Exception {
		final Vm vm = start("scr/branch.psb", new Script(2)
				.pushInt(0).ifZero(1).pushInt(111).store(3, 1)
				.label(1).pushInt(5).ifZero(2).pushInt(222).store(3, 2)
				.label(2).jump(3).pushInt(333).store(3, 3)
				.label(3).build());
		assertTrue(vm.run());
		assertEquals(0, vm.intVars[1]);
		assertEquals(222, vm.intVars[2]);
		assertEquals(0, vm.intVars[3]);
	}

	@Test
	public void farCallReturnsAfterTheCallAndTheCallDepthIsSixteen() throws Exception {
		files.put("scr/sub.psb", new Script(3)
				.label(0).msg("", "label 0")
				.label(1).pushInt(5).store(3, 5).op(0x0a)
				// label 2: calls itself until var 6 reaches 20
				.label(2).pushVar(3, 6).pushInt(1).op(0xb0).store(3, 6)
				.pushVar(3, 6).pushInt(20).op(0xbd).ifZero(3).farCall("scr/sub.psb", 2)
				.label(3).op(0x0a).build());
		files.put("scr/end.psb", new Script(5).label(0).pushInt(7).store(3, 7).build());
		final Vm vm = start("scr/main.psb", new Script(4)
				.farCall("scr/sub.psb", 1).msg("", "back").farJump("scr/end.psb", 0).build());
		assertFalse(vm.run());
		assertEquals(5, vm.intVars[5]);
		assertEquals("[back]", vm.shown.toString());
		assertTrue(vm.run());
		assertEquals(7, vm.intVars[7]);

		// 16 frames at most: the 17th nested call fails with pc still inside the script
		final Vm deep = start("scr/deep.psb", new Script(6).farCall("scr/sub.psb", 2).build());
		assertFalse(deep.run());
		assertEquals(16, deep.intVars[6]);
	}

	@Test
	public void saveBlockRestoresVariablesAndCallChainAndResumesAfterTheMarker() throws Exception {
		files.put("scr/callee.psb", new Script(0x1234)
				.label(0).msg("", "before")
				.marker(7).msg("", "in callee").pushInt(1).store(3, 101).op(0x0a).build());
		files.put("scr/caller.psb", new Script(0x5678)
				.pushInt(42).store(3, 100).pushInt(3).store(3, 81).pushStr("名前").store(4, 1000)
				.pushStr("x").store(4, 1003).farCall("scr/callee.psb", 0).msg("", "after").build());
		final Vm vm = new Vm();
		vm.begin("scr/caller.psb");
		assertFalse(vm.run());
		assertFalse(vm.run());
		assertEquals("[before, in callee]", vm.shown.toString());

		final int size = vm.saveState(7, 2, null, 0);
		assertEquals(24320, size);
		assertEquals(23552, vm.saveState(7, 1, null, 0));
		final byte[] save = new byte[size];
		vm.saveState(7, 2, save, 0);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(save));
		assertEquals(24320, in.readInt());
		assertEquals(7, in.readInt());
		assertEquals("scr/callee.psb", in.readUTF());
		assertEquals(0x1234, in.readInt());
		in.readInt();
		assertEquals(1, in.readInt());
		assertEquals("scr/caller.psb", in.readUTF());
		assertEquals(0x5678, in.readInt());
		assertEquals(3, vm.readVersion(save, 0));

		// a new VM (its script cache is cleared) reads the scripts again from the archives
		final Vm loaded = new Vm();
		assertTrue(loaded.loadState(2, save, 0));
		assertEquals(42, loaded.intVars[100]);
		assertEquals("名前", loaded.strVars[1000]);
		assertEquals("x", loaded.strVars[1003]);
		assertFalse(loaded.run());
		assertEquals("[in callee]", loaded.shown.toString());
		assertFalse(loaded.run());
		assertEquals(1, loaded.intVars[101]);
		assertEquals("[in callee, after]", loaded.shown.toString());

		// version 1 keeps the string variables 1000..1002 only
		final byte[] old = new byte[vm.saveState(7, 1, null, 0)];
		vm.saveState(7, 1, old, 0);
		final Vm loadedOld = new Vm();
		assertTrue(loadedOld.loadState(1, old, 0));
		assertEquals("名前", loadedOld.strVars[1000]);
		assertNull(loadedOld.strVars[1003]);

		// a save cut short does not load
		assertFalse(new Vm().loadState(2, Arrays.copyOf(save, 200), 0));
	}
}
