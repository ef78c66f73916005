/*
 * Reads the same SSHREN00.BIN record table and sets a mode from it each frame, scaled by 1.2 and
 * limited to a short span. When slot 1 of the slot data is positive, it only clears toggle 3 and
 * returns. The loop also ends on the last record id, once time passes 61, or on a stop.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SshrenTimedScene extends EventScene {
	
	boolean started14;
	int lastCue;
	RecordTable script = null;

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}
	
	@Override
	public final boolean resetState() {
		started14 = false;
		lastCue = 0;
		script = null;
		return true;
	}
	
	@Override
	public final void waitForStop() {
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return true;
	}
	
	@Override
	public final void waitForTurn() {
		setReady(true);
		if (!started14) {
			int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 1;
			}
			script = new RecordTable(FileLoader.loadBytes("sys/gan/SSHREN00.BIN"));
			started14 = true;
		}
		// Checked before the loop and again each frame, so a positive slot 1 stops the playback at
		// once with toggle 3 cleared.
		if (getSlotData()[1] > 0) {
			setToggle(3, false);
		} else {
			if (!isStopRequested()) {
				setReady(false);
				int time = 0;
				boolean end = false;
				while (canRun() && !end) {
					if (getSlotData()[1] > 0) {
						setToggle(3, false);
						break;
					}
					Record record = script.findRecord(time, 6, 61);
					if (record != null && record.id != -1) {
						if (record.id >= script.getRecordCount() - 1) {
							end = true;
						}
						if (record.id >= 0) {
							// valueC is scaled before the offset; valueC 50 gives mode 60 + 80 =
							// 140.
							setMode((int)(record.valueC * 1.2f) + 80);
						}
					}
					// Past time 61 the loop ends whatever records remain, and toggle 3 is cleared
					// as in the slot-1 case.
					if (time > 61) {
						setToggle(3, false);
						end = true;
					}
					yieldNow();
					if (isStopRequested()) {
						end = true;
					}
					time = update(3) + time;
					if (time > 2147483644) {
						time = 0;
					}
				}
			}
		}
	}

}
