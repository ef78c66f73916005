package jp.co.sellenix.androidlib.vibration;

/**
 * 振動エフェクトの基底クラス
 *
 */
public abstract class VibrationEffect {
}
