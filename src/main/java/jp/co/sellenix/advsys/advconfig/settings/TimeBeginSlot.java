/*
 * Setting accessor that reads and writes the automatic wait time field directly in the owning
 * WaitTimeWindow's save data. It applies no range check, so clamping is left to callers, and
 * WaitTimeWindow keeps the value between 0 and 500.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * TimeBeginSlot
 *
 */
final class TimeBeginSlot implements ValueSlot {
    final
    WaitTimeWindow owner;
    
    /**
     * コンストラクタ
     * @param owner WaitTimeWindow親インスタンス
     */
    TimeBeginSlot(WaitTimeWindow owner) {
        this.owner = owner;
    }
    
    
    /**
     * @see jp.co.sellenix.advsys.advconfig.settings.ValueSlot#getValue()
     */
    @Override
    public final int getValue() {
        return this.owner.saveData.autoWaitTime;
    }

    /**
     * @see jp.co.sellenix.advsys.advconfig.settings.ValueSlot#setValue(int)
     */
    @Override
    public final void setValue(int newValue) {
        this.owner.saveData.autoWaitTime = newValue;
    }

}
