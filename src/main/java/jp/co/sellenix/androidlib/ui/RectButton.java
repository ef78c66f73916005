/*
 * A 36×36 button whose onTouch calls onPressed for each event with a touched point inside the
 * square, provided no other target holds activation.
 */
package jp.co.sellenix.androidlib.ui;

import jp.co.sellenix.androidlib.touch.TouchEvent;

/**
 * 矩形ボタンです。
 *
 */
public abstract class RectButton extends TouchTarget {

	private int x=0,y=0,width=0,height=0;

	/**
	 * 初期化
	 * 横幅36、縦幅36として作成されます
	 *
	 * @param x	位置x
	 * @param y	位置y
	 */
	public RectButton(int x, int y) {
		this.x = x;
		this.y = y;
		width = 36;
		height = 36;
	}

	/**
	 * タッチ座標がボタン内であればonPressedを呼び出します。
	 */
	@Override
	protected final void onTouch(TouchEvent e) {
		if (e.point.touched && (!isAnyActive() || isCurrent())) {
			int mx = (int)e.point.x;
			int my = (int)e.point.y;
			// Bounds are inclusive, so the hit area spans 37 pixels per side.
			boolean hit = (mx >= x && mx <= x+width && my >= y && my <= y+height);
			if (hit) {
				onPressed();
			}
		}
	}

	/**
	 * 押されたときに呼び出されます
	 */
	protected abstract void onPressed();

}
