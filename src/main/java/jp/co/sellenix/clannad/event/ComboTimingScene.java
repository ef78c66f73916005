/*
 * Moves object 3 along the track stored in records 153–190 of sbtact00.bin at half the update
 * rate, then leaves it at record 189's position. resetState must run first to allocate the record
 * array, and nothing is saved or restored.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.records.Record;
import jp.co.sellenix.advsys.records.RecordTable;
import jp.co.sellenix.androidlib.io.FileLoader;

public final class ComboTimingScene extends EventScene {

    /**
     * Only index 0 is filled, with the sbtact00.bin table.
     */
    RecordTable[]   sprites = null;
    boolean loaded;
    int timer;

    @Override
    public final int parseData(byte[] buffer) {
        return 0;
    }

    @Override
    public final boolean resetState() {
        waitForStop();
        this.sprites = new RecordTable[2];
        this.loaded = false;
        this.timer = 0;
        return true;
    }

    @Override
    public final void waitForStop() {
        if (this.sprites != null) {
            int count = this.sprites.length;
            for (int i = 0; i < count; i++) {
                this.sprites[i] = null;
            }
            this.sprites = null;
        }
    }

    @Override
    public final boolean restoreData(byte[] buffer) {
        return false;
    }

    @Override
    public final void waitForTurn() {
        int frame;
        setReady(true);
        if (!this.loaded) {
            int[] eventData = getSlotData();
            if (eventData != null) {
                eventData[0] = 3;
            }
            this.sprites[0] = new RecordTable(FileLoader.loadBytes("sys/gan/sbtact00.bin"));
            loaded = true;
        }
        if (!isStopRequested()) {
            setReady(false);
            int elapsed = 0;
            boolean busy = false;
            while (canRun() && !busy) {
                // Halving elapsed plays the track at half speed: an elapsed value of 10 shows
                // frame 5.
                frame = elapsed / 2;
                int[] eventData = getSlotData();
                // Signal 1 is acknowledged and ends the loop, but the current frame is still drawn
                // first.
                if (eventData != null && eventData[1] == 1) {
                    eventData[2] = eventData[1];
                    eventData[1] = 0;
                    busy = true;
                }
                Record record = this.sprites[0].findRecord(frame, 153, 190);
                if (record != null) {
                    if (record.id != -1) {
                        if (record.valueB >= 0) {
                            setToggle(3, true);
                            // The record x is scaled by 1.5 and shifted by 80, so valueC 40 gives
                            // x 140; y is used as stored.
                            int x = (int) (1.5f*record.valueC) + 80;
                            setColor(3, x, record.valueD);
                        }
                    } else {
                        busy = true;
                    }
                } else {
                    busy = true;
                }
                // Past frame 190 the range is used up, so the loop ends even when a record was
                // found.
                if (frame > 190) {
                    busy= true;
                }
                elapsed += update(3);
                // Wraps elapsed before the next addition can overflow.
                if (elapsed > 2147483644) {
                    elapsed = 0;
                }
                yieldNow();
                if (isStopRequested()) {
                    busy = true;
                }
            }
            // After the loop, object 3 is placed at record 189's raw valueC and valueD, without
            // the scale and shift used during playback, and then switched on.
            Record record = this.sprites[0].findRecord(189, 153, 190);
            if (record != null && record.id != -1) {
                if (record.valueB >= 0) {
                    setColor(3, record.valueC, record.valueD);
                }
            }
            setToggle(3, true);
        }
    }
}
