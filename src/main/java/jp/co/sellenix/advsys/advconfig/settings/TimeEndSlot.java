/*
 * Setting accessor that reads and writes the message speed delay field directly in the owning
 * WaitTimeWindow's save data. It applies no range check, so clamping is left to callers, and
 * WaitTimeWindow keeps the value between 0 and 3000.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * TimeEndSlot
 *
 */
final class TimeEndSlot implements ValueSlot {
    final
    WaitTimeWindow owner;


    /**
     * コンストラクタ
     * @param owner WaitTimeWindow親インスタンス
     */
    TimeEndSlot(WaitTimeWindow owner) {
        this.owner = owner;
    }

    /**
     * @see jp.co.sellenix.advsys.advconfig.settings.ValueSlot#getValue()
     */
    @Override
    public final int getValue() {
        return this.owner.saveData.messageSpeedDelay;
    }

    /**
     * @see jp.co.sellenix.advsys.advconfig.settings.ValueSlot#setValue(int)
     */
    @Override
    public final void setValue(int newValue) {
        this.owner.saveData.messageSpeedDelay = newValue;
    }

}
