/*
 * Slider knob bound to a setting accessor; each value change from the knob is written to the slot,
 * and the owning window redraws its controls.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.Knob;

/**
 * 設定値と連動するスライダー
 *
 */
public final class SliderBar extends Knob {
    final
    SettingWindow owner;

    /**
     * 親ウィンドウへの参照
     */
    SettingWindow window = null;
    
    /**
     * 保存するデータ状態へのアクセッサ
     */
    ValueSlot slot = null;
    
    
    /**
     * コンストラクタ
     * @param parentWindow
     */
    public SliderBar (SettingWindow owner, SettingWindow parentWindow, ValueSlot slot, int x, int y) {
        // The knob is placed 6 pixels above the given y; WaitTimeWindow passes 246 and 306, which
        // gives 240 and 300.
        super (x, y - 6);
        this.owner = owner;
        this.window = parentWindow;
        this.slot = slot;
    }

    /**
     * Knob更新で通知を行う
     * @see jp.co.sellenix.androidlib.ui.Knob#onValueChanged(int)
     */
    @Override
    protected final void onValueChanged(int newValue) {
        this.slot.setValue(newValue);
        this.window.refreshControls();
    }

}
