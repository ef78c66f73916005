/*
 * A touch position plus a touched flag; reset marks it untouched and moves it to the origin.
 */
package jp.co.sellenix.androidlib.touch;

/**
* タッチ座標です。
*/
public final class TouchPoint {

	/** 押されている状態かどうか */
	public boolean touched = false;

	/** タッチ座標x */
	public float x=0;

	/** タッチ座標y */
	public float y=0;

	/**
	 * 指を離した状態にします。
	 */
	public final void reset() {
		touched = false;
		x = y = 0.0f;
	}
}
