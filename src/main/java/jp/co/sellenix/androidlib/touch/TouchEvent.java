/*
 * Bundles one snapshot of touch input: press state, pointer count, the touch point, a scroll
 * tracker built from the given densities, and gesture flags; reset clears all of them together.
 */
package jp.co.sellenix.androidlib.touch;

/**
 * 汎用的なタッチイベントを集約する構造体です。
 *
 */
public final class TouchEvent {

	/** 指が画面に触れている */
	public boolean pressed = false;

	/** 何本指が画面に載っているか */
	public int pointerCount= 0;	

	/** タッチ座標 */
	public TouchPoint point = new TouchPoint();

	/** タッチ移動量の軌跡 */
	public ScrollTracker tracker;

	/** タッチジェスチャ(一時的なフラグ)検出結果 */
	public TouchFlags flags = new TouchFlags();

	/**
	 * TouchEvent構造体を初期化します。
	 */
	public TouchEvent(float densityX, float densityY) {
		tracker = new ScrollTracker(densityX, densityY);
	}

	/**
	 * リセットします。
	 */
	public final void reset() {
		pressed = false;
		pointerCount = 0;
		point.reset();
		tracker.reset();
		flags.reset();
	}
}
