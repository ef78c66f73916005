/*
 * Marks slot index 0 as 3, yields for a single frame and then calls setMode(80); it keeps no
 * state, so parseData saves nothing and restoreData reports false.
 */
package jp.co.sellenix.clannad.event;

import jp.co.sellenix.advsys.event.EventScene;

// 短い待機のみ
public final class ShortWaitScene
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
        int frame;
        setReady(true);
        int[] eventData = getSlotData();
        if (eventData != null) {
            eventData[0] = 3;
        }
        setReady(false);
        yieldNow();
        frame = 80;
        setMode(frame);
    }
}
