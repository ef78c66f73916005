/*
 * Copies slot data index 16 into flag F 1115 each time waitForTurn runs and does nothing when
 * there is no slot data; no state is kept or saved.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;

public final class StatusDisplayScene extends EventScene {

    @Override
    public final int parseData(byte[] buffer) {
        return 0;
    }

    @Override
    public final boolean resetState() {
        return true;
    }

    @Override
    public final void waitForStop() {}

    @Override
    public final boolean restoreData(byte[] buffer) {
        return false;
    }

    @Override
    public final void waitForTurn() {
        int[] eventData = getSlotData();
        if (eventData != null) {
            setFlagValue(FlagType.FLAG_F, 1115, eventData[16]);
        }
    }
}
