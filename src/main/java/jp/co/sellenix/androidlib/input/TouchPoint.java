/*
 * Mutable record of one tap's kind and raw screen position, holding the TouchManager it belongs
 * to.
 */
package jp.co.sellenix.androidlib.input;

/**
 * 1つのタップ入力の種類と座標.
 */
public final class TouchPoint {
	final TouchManager owner;
	public TouchPoint(TouchManager manager) {
		owner = manager;
	}
				
	/** 種類（1: シングルタップ, 2: ダブルタップ） */
	public int kind;
	
	/** 画面上の座標 */
	public float rawX, rawY;
}
