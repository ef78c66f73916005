/*
 * Sets the mode to 80 plus valueC from one timeline, and restores mode 80 once the loop exits. The
 * first waitForTurn loads the table and writes 1 into element 0 of the slot data.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SbtactTimingEffectD   extends EventScene {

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
				// An active animation leaves the loop without applying a record; setMode(80) below
				// still runs.
				break;
			}
			final Record r = animations[0].findRecord(t, 114, 119);
			// A null record does not end the loop here. Only an id of -1, an active animation, a
			// stop request or canRun failing stop it.
			if (r != null) {
				if (r.id != -1) {
					if (r.valueB > 0) {
						setMode(r.valueC + 80);
					}
				} else {
					finished = true;
				}
			}

			t += update(3);
			if (t > Integer.MAX_VALUE - 3) {
				t = 0;
			}

			yieldNow();

			if (isStopRequested()) {
				finished = true;
			}
		}

		// This is skipped when waitForTurn returned early on a stop request before the loop.
		setMode(80);
	}
}
