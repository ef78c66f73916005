/*
 * Touch button that lowers a setting by a step of about 2% of its slider's range and clamps at the
 * slider minimum. It writes the result to both the slider and the setting accessor, then asks the
 * window to redraw.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.Knob;
import jp.co.sellenix.androidlib.ui.RectButton;

/**
 * 左三角印のボタンをタッチしたときに処理を行う
 *
 */
public final class DecreaseButton extends RectButton {
    
    final
    SettingWindow owner;
    
    /**
     * 親ウィンドウへの参照
     */
    SettingWindow window = null;

    /**
     * スライダのスライダ要素へのアクセッサ保管場所
     */
    ValueSlot slot = null;
    
    /**
     * 操作するスライダーコントロールの参照
     */
    Knob slider = null;


    /**
     * コンストラクタ
     * @param owner 所属するウィンドウ
     * @param parentWindow 親ウィンドウ
     * @param slot 操作対象の設定値
     * @param slider 操作するスライダー
     * @param buttonX ボタンのX座標
     * @param buttonY ボタンのY座標
     */
    public DecreaseButton(SettingWindow owner, SettingWindow parentWindow, ValueSlot slot, Knob slider, int buttonX, int buttonY) {
        super(buttonX, buttonY);
        this.owner = owner;
        this.window = parentWindow;
        this.slot = slot;
        this.slider = slider;
    }

    /**
     * ボタンをクリックした際に起動される<br>
     * 操作対象の値を減少させる
     */
    @Override
    protected final void onPressed() {
        // The step is 2% of the range using integer division, so a range of 500 gives 10 and a
        // range of 3000 gives 60. Any range under 50 rounds to 0, and the step then falls back to
        // 2.
        int range = slider.getMaxValue() - slider.getMinValue();
        
        int value = slot.getValue();
        
        int amount = range * 2 / 100;
        if (amount <= 0)
            amount = 2;

        int newValue = value - amount;
        if (newValue < slider.getMinValue())
            newValue = slider.getMinValue();
        slider.setValue(newValue);
        slot.setValue(newValue);
        this.window.refreshControls();
    }

}
