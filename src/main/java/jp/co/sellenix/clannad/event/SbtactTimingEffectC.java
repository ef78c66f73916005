/*
 * Sets the mode to 80 plus each record's valueC along one timeline. The first waitForTurn loads
 * the table and writes 1 into element 0 of the slot data. The loop ends on a null record, an id of
 * -1, an active animation, a stop request or canRun failing.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SbtactTimingEffectC   extends EventScene {

	RecordTable[] animations = null;

	boolean loaded, ready;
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

		ready = false;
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
			// An active animation or a stop request only marks the loop finished. This pass still
			// looks up and applies its record before the loop head ends it.
			if (isAnimating() || isStopRequested()) {
				finished = true;
			}

			final Record r = animations[0].findRecord(t, 0x6e, 113);
			if (r != null) {
				if (r.id != -1) {
					// A valueB of 0 still applies the mode here, whereas the timing effects that
					// set attribute 3 require a positive valueB.
					if (r.valueB >= 0) {
						setMode(r.valueC + 80);
					}
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}

			t += update(3);
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}
			yieldNow();
		}
	}
}
