/*
 * Drives a mode value from two timelines read from the same record file, the second sampled one
 * frame behind the first. resetState drops any earlier tables and allocates two entries.
 * waitForTurn loads both tables on its first call and writes 3 into element 0 of the slot data. It
 * then loops until a lookup returns null, a record has id -1, the slot handshake fires, a stop is
 * requested or canRun fails. On each pass the mode is 80 plus 1.75 times a valueC.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SbtactPairEffect   extends EventScene {

	RecordTable[] animations = null;

	boolean loaded;
	int elapsed;

	@Override
	public boolean restoreData(final byte[] data) {
		return false;
	}

	@Override
	public int parseData(final byte[] data) {
		return 0;
	}

	@Override
	public boolean resetState() {
		waitForStop();

		animations = new RecordTable[2];

		loaded = false;
		elapsed = 0;

		return true;
	}

	@Override
	public void waitForStop() {
		if (animations != null) {
			for (int i = 0, n = animations.length; i < n; i++) {
				animations[i] = null;
			}
			animations = null;
		}
	}

	@Override
	public void waitForTurn() {
		setReady(true);

		if (!loaded) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 3;
			}

			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/sbtact00.bin"));
			animations[1] = new RecordTable(FileLoader.loadBytes("sys/gan/sbtact00.bin"));

			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			// Halving t makes the first table advance at half speed, and the second reads the
			// frame before it: t = 5 gives t1 = 2 and t2 = 1, while t = 0 or 1 gives t2 = -1.
			final int t1 = t / 2, t2 = t1 - 1;

			final int[] slots = getSlotData();
			// A 1 in element 1 ends the loop; it is copied to element 2 and element 1 is cleared,
			// so the same request is not seen on the next pass.
			if (slots != null && slots[1] == 1) {
				slots[2] = slots[1];
				slots[1] = 0;
				finished = true;
			}

			final Record r1 = animations[0].findRecord(t1, 0x80, 0x98);
			final Record r2 = animations[1].findRecord(t2, 0x80, 0x98);
			if (r1 != null && r2 != null) {
				if (r1.id != -1) {
					if (r1.valueB >= 0) {
						// odd steps average the current frame with the previous one
						if ((t & 1) == 0) {
							// For even t, valueC values of 10 and 20 average to 15; times 1.75 is
							// 26.25, which truncates to mode 106.
							final float ave = ((float) r1.valueC + (float) r2.valueC) / 2;
							final float x = 1.75f * ave;
							setMode(80 + (int) x);
						} else {
							final float mode = 1.75f * ((float) r1.valueC);
							setMode(80 + (int) mode);
						}
					}
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}
			t += update(3);
			// Restarts the counter at 0 before it reaches Integer.MAX_VALUE.
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}

			yieldNow();

			if (isStopRequested()) {
				break;
			}
		}
	}
}
