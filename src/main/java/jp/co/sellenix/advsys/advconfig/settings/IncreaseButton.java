/*
 * Touch button that raises a setting by about 2% of its slider's range and clamps at the slider
 * maximum. It stores the result in both the slider and the setting accessor, then refreshes the
 * window's controls.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.Knob;
import jp.co.sellenix.androidlib.ui.RectButton;

/**
 * 右三角印のボタンをタッチしたときに処理を行う
 *
 */
public final class IncreaseButton extends RectButton {
    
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
    public IncreaseButton(SettingWindow owner, SettingWindow parentWindow, ValueSlot slot, Knob slider, int buttonX, int buttonY) {
        super(buttonX, buttonY);
        this.owner = owner;
        this.window = parentWindow;
        this.slot = slot;
        this.slider = slider;
    }


    /**
     * ボタンをクリックした際に起動される<br>
     * 操作対象の値を増加させる
     * @see jp.co.sellenix.androidlib.ui.RectButton#onPressed()
     */
    @Override
    protected final void onPressed() {
        // Integer math gives the step, so a range of 500 yields 10; ranges under 50 round to 0 and
        // use 2 instead.
        int range = slider.getMaxValue() - slider.getMinValue();
        
        int value = slot.getValue();
        
        int amount = range * 2 / 100;
        if (amount <= 0)
            amount = 2;

        // Only the upper end is clamped here: a value of 495 with a step of 10 on a 0 to 500
        // slider becomes 500, not 505.
        int newValue = value + amount;
        if (newValue > slider.getMaxValue())
            newValue = slider.getMaxValue();
        slider.setValue(newValue);
        slot.setValue(newValue);
        this.window.refreshControls();
    }

}
