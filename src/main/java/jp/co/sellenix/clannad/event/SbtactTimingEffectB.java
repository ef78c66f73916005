/*
 * Plays attribute 3 from one record timeline up to step 49, then settles it with the record for
 * step 48. The first waitForTurn loads the table and writes 1 into element 0 of the slot data;
 * later calls reuse the table. Each pass yields, and the loop ends early when isAnimating reports
 * true.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SbtactTimingEffectB extends EventScene {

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

		animations = new RecordTable[1];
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
				slots[0] = 1;
			}

			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/sbtact00.bin"));
			loaded = true;
		}

		if (isStopRequested()) {
			return;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			if (isAnimating()) {
				// The attribute is zeroed and the loop is left at once. The closing lookup below
				// still runs, so it may set the attribute again.
				setAttribute(3, 0);
				break;
			}

			Record r = animations[0].findRecord(t, 0x11, 49);
			if (r != null) {
				if (r.id != -1) {
					if (r.valueB > 0) {
						setAttribute(3, r.valueD);
					}
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}

			// The pass where t first exceeds 49 is the last one; its record is applied before the
			// loop stops.
			if (t > 49) {
				finished = true;
			}

			t += update(3);
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}
			yieldNow();

			if (isStopRequested()) {
				break;
			}
		}

		// The fixed step 48 sets attribute 3 from that record whatever step the loop stopped at,
		// if its id is not -1 and its valueB is positive.
		Record r = animations[0].findRecord(48, 0x11, 49);
		if (r != null && r.id != -1 && r.valueB > 0) {
			setAttribute(3, r.valueD);
		}
	}
}
