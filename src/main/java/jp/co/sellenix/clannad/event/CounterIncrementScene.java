/*
 * Raises flag F 1115 by 7 on each call, capped at 49, but only when slot data exists; no state is
 * kept or saved.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;
import jp.co.sellenix.advsys.event.FlagType;

public final class CounterIncrementScene
extends EventScene {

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
        int flagValue = getFlagValue(FlagType.FLAG_F, 1115);
        int[] eventData = getSlotData();
        if (eventData != null) {
            flagValue += 7;
            // Example: 45 + 7 = 52 is clamped to 49.
            if (flagValue > 49) {
                flagValue = 49;
            }
            setFlagValue(FlagType.FLAG_F, 1115, flagValue);
        }
    }
}
