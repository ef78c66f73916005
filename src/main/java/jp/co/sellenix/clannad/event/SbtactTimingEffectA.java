/*
 * Sets attribute 3 from one record timeline, then applies a closing record that also sets the
 * camera from its valueC and valueD. On the first waitForTurn the table is loaded, element 0 of
 * the slot data is set to 3, and bgFlag becomes 0x10. On later calls bgFlag is 0, so the loop ends
 * on the first pass where t is positive.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SbtactTimingEffectA extends EventScene {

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

		int bgFlag;

		if (!loaded) {
			final int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 3;
			}

			// bgFlag is also the last step: the loop keeps going until t exceeds it, so 0x10 lets
			// t run past 16.
			bgFlag = 0x10;
			animations[0] = new RecordTable(FileLoader.loadBytes("sys/gan/sbtact00.bin"));
			loaded = true;
		} else {
			bgFlag = 0;
		}

		if (isStopRequested()) {
			return;
		}

		setReady(false);

		int t = 0;
		for (boolean finished = false; canRun() && !finished;) {
			Record r = animations[0].findRecord(t, 0, bgFlag);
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
			// The pass where t first passes bgFlag has already applied its record before it ends
			// the loop.
			if (bgFlag < t) {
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
		// This runs however the loop ended, stop request included. It uses the record found with
		// bgFlag and the table's record count to set attribute 3 and the camera.
		Record r = animations[0].findRecord(bgFlag, 0, animations[0].getRecordCount());
		if (r != null && r.id != -1 && r.valueB > 0) {
			setAttribute(3, r.valueD);

			final int cx = r.valueC, cy = r.valueD;
			setCamera(cx, cy);
		}
	}
}
