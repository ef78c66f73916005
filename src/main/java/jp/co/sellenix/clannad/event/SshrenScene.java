/*
 * Steps a mode value through a record table read from SSHREN00.BIN. Each frame it looks up the
 * record for the accumulated time and calls setMode with valueC + 80. It ends on the last record
 * id, when no record is found, or on a stop.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class SshrenScene extends EventScene {
	
	boolean started13;
	int lastCue;
	RecordTable script = null;

	@Override
	public final int parseData(byte[] data) {
		return 1;
	}

	@Override
	public final boolean resetState() {
		script = null;
		started13 = false;
		lastCue = 0;
		script = null;
		return true;
	}
	
	@Override
	public final void waitForStop() {
		script = null;
	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		setReady(true);
		if (!started13) {
			int[] slots = getSlotData();
			if (slots != null) {
				slots[0] = 3;
			}
			// Loaded only once per resetState, which clears started13.
			script = new RecordTable(FileLoader.loadBytes("sys/gan/SSHREN00.BIN"));
			started13 = true;
		}
		if (!isStopRequested()) {
			setReady(false);
			int time = 0;
			boolean end = false;
			while (canRun() && !end) {
				Record record = script.findRecord(time, 0, 5);
				if (record != null) {
					if (record.id != -1) {
						// The mode of the last record is still applied before the loop ends.
						if (record.id >= script.getRecordCount() - 1) {
							end = true;
						}
						if (record.id >= 0) {
							setMode(record.valueC + 80);
						}
					}
				} else {
					end = true;
				}
				yieldNow();
				if (isStopRequested()) {
					end = true;
				}
				// Time advances by update(3) each frame and restarts from 0 just before int
				// overflow.
				time = update(3) + time;
				if (time > 2147483644) {
					time = 0;
				}
			}
		}
	}

}
