/*
 * Tints color channel 3 frame by frame from a record table, keeping toggle 3 on while it runs and
 * switching it off afterwards. The table is loaded on the first call and dropped by waitForStop,
 * which resetState also calls before allocating a fresh slot.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class GanimationEffect extends EventScene {
	boolean initialized;// :Z
	boolean finished;// :Z
	int step;// :I
	RecordTable[] tables;// :[Ljp/co/sellenix/advsys/records/RecordTable;

	@Override
	public final int parseData(byte[] data) {
		return 0;
	}

	@Override
	public final boolean resetState() {
		this.waitForStop();
		this.initialized = false;
		this.finished = false;
		this.step = 0;
		this.tables = new RecordTable[1];
		return true;
	}

	@Override
	public final void waitForStop() {
		if (this.tables != null) {
			int count = this.tables.length;

			for (int index = 0; index < count; ++index) {
				this.tables[index] = null;
			}

			this.tables = null;
		}

	}

	@Override
	public final boolean restoreData(byte[] data) {
		return false;
	}

	@Override
	public final void waitForTurn() {
		// Upper frame bound passed to findRecord. It is 59 unless the loading pass replaces it
		// with the table's record count.
		int lastFrame = 59;
		this.setReady(true);
		int[] slot;
		if (!this.initialized) {
			slot = this.getSlotData();
			if (slot != null) {
				slot[0] = 1;
			}

			this.tables[0] = new RecordTable(FileLoader.loadBytes("sys/gan/STMCMB05.BIN"));
			if (this.tables[0] != null) {
				lastFrame = this.tables[0].getRecordCount();
			}

			this.initialized = true;
		}

		if (!this.isStopRequested()) {
			this.setReady(false);
			float red = 0.0F;
			boolean done = false;
			int frame = 0;

			while (this.canRun() && !done) {
				this.flushAudio();
				slot = this.getSlotData();
				if (slot != null) {
					// A 1 in slot[1] is acknowledged by clearing it, and the loop goes on. A 2
					// ends the loop and is left in place.
					if (slot[1] == 1) {
						slot[1] = 0;
					} else if (slot[1] == 2) {
						done = true;
					}
				}

				Record record = this.tables[0].findRecord(frame, 0, lastFrame);
				if (record != null && record.id != -1) {
					// Red rises 1.5 per unit of valueC from a base of 120, so valueC 40 gives 180.
					red = 120.0F + 1.5F * (float) record.valueC;
				} else {
					done = true;
				}

				// The loop also ends once frame passes lastFrame, even if records remain.
				if (lastFrame < frame) {
					done = true;
				}

				this.setToggle(3, true);
				this.setColor(3, (int) red,
						0);
				frame += this.update(3);
				if (frame > 2147483644) {
					frame = 0;
				}

				this.yieldNow();
				if (this.isStopRequested()) {
					done = true;
				}
			}

			this.setToggle(3, false);
		}

	}
}
