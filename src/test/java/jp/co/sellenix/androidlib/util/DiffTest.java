package jp.co.sellenix.androidlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.HostRunner;

/**
 * The frame diff of libprot, as advsys.DiffHistory uses it: a record written into one slot of the
 * ring turns the newer frame back into the earlier one. It runs in the Robolectric sandbox like
 * the other tests, since a native library binds to the one class loader that loads it.
 */
@RunWith(HostRunner.class)
public class DiffTest {
	@BeforeClass
	public static void loadLibrary() {
		// In the app the Activity class loads prot before any diff is made.
		System.loadLibrary("prot");
	}

	@Test
	public void recordRestoresTheEarlierFrameWithinItsSlot() {
		final int size = 100000;
		// The slot size DiffHistory.allocate gives each record.
		final int slotSize = (((size / 2047) * 17 + 7) >> 3) + size * 2 / 100 + 1023 & ~0x3ff;
		final Random random = new Random(4);
		final byte[] prev = new byte[size];
		random.nextBytes(prev);
		final byte[] cur = prev.clone();
		for (int i = 0; i < 200; i++) {
			cur[random.nextInt(size)] ^= (byte) (1 + random.nextInt(255));
		}
		for (int i = 4000; i < 4100; i++) {
			cur[i] = 7;
		}
		cur[0] ^= 1;
		cur[size - 1] ^= 1;
		final byte[] diff = new byte[slotSize * 4];
		final int slot = 2;

		final int written = Diff.DiffCreate(cur, prev, size, diff, slotSize * slot, diff.length);
		assertTrue(written > 0 && written <= slotSize);
		for (int i = 0; i < diff.length; i++) {
			if (i < slotSize * slot || i >= slotSize * (slot + 1)) {
				assertEquals("byte outside the slot at " + i, 0, diff[i]);
			}
		}

		final byte[] frame = cur.clone();
		Diff.DiffPatch(frame, frame.length, diff, slotSize * slot);
		assertArrayEquals(prev, frame);
	}

	@Test
	public void changeTooLargeForTheSlotIsRefused() {
		final int size = 20000;
		final int slotSize = (((size / 2047) * 17 + 7) >> 3) + size * 2 / 100 + 1023 & ~0x3ff;
		final Random random = new Random(5);
		final byte[] prev = new byte[size];
		final byte[] cur = new byte[size];
		random.nextBytes(prev);
		random.nextBytes(cur);
		final byte[] diff = new byte[slotSize * 2];
		assertTrue(Diff.DiffCreate(cur, prev, size, diff, 0, diff.length) <= 0);
	}
}
