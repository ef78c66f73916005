/*
 * Accumulates drag displacement from scroll deltas and converts it to millimetres per axis, while
 * separately holding the latest raw screen position. The caller feeds updateRaw and scroll
 * independently, and reset zeroes everything. copyScaledFrom maps another tracker into a shifted,
 * scaled coordinate space.
 */
package jp.co.sellenix.androidlib.touch;

import android.view.MotionEvent;

import jp.co.sellenix.androidlib.util.Logger;

/**
 * スマートフォン汎用ドラッグイベントです。
 * スクロール位置、及びスクロール移動量を計算します。
 *
 */
public final class ScrollTracker {

	/** 生のイベント座標X */
	public float rawX = 0;

	/** 生のイベント座標Y */
	public float rawY = 0;

	/** スクロール移動量X */
	public float totalX = 0;

	/** スクロール移動量Y */
	public float totalY = 0;

	/** 物理スクロール移動量X(mm単位) */
	public float mmX = 0;

	/** 物理スクロール移動量Y(mm単位) */
	public float mmY = 0;
	
	private float densityX;
	private float densityY;


	/**
	 * スクロール構造体を初期化します。
	 */
	public ScrollTracker(float densityX, float densityY) {
		this.densityX = densityX;
		// A zero or negative density would break the millimetre conversion, so 160 is used
		// instead.
		if(densityX <= 0) {
			this.densityX = 160.0f;
		}
		this.densityY = densityY;
		if(densityY <= 0) {
			this.densityY = 160.0f;
		}
		reset();
	}

	/**
	 * スクロール関連情報をリセットします。
	 */
	public final void reset() {
		rawX= rawY=totalX=totalY=mmX=mmY = 0.0f;
	}


	/**
	 * 生のMotionEventからデータを読み込みます。
	 *
	 * @param e	読み込むイベント
	 */
	public final void updateRaw(MotionEvent e) {
		rawX = e.getRawX();
		rawY = e.getRawY();
	}


	/**
	 * スクロール量を更新します。
	 *
	 * @param dx	X方向の移動量
	 * @param dy	Y方向の移動量
	 */
	public final void scroll(float dx, float dy) {
		// Deltas are subtracted, so totalX grows when dx is negative.
		totalX += -dx;
		totalY += -dy;
		// Pixels divided by dots per inch gives inches, and times 25.4 gives millimetres: totalX
		// 160 at density 160 is 25.4 mm.
		mmX = totalX / this.densityX * 25.4f;
		mmY = totalY / this.densityY * 25.4f;
		Logger.debug("移動量(mm)=("+mmX+","+mmY+")"

				+"　onScroll (" + rawX + ", " + rawY +") - (" + totalX + ", " + totalY + ")"


				);
	}

	/**
	 * 別のScrollTrackerの値を、オフセットと倍率を適用してコピーします。
	 */
	public final void copyScaledFrom(ScrollTracker t, float scale, int imageOffsetX, int imageOffsetY) {
		// A non-positive scale falls back to 1 so the divisions below stay defined. For example,
		// rawX 300 with offset 100 and scale 2 gives 100, while millimetres are copied unscaled.
		if (scale <= 0) scale = 1;
		rawX= (t.rawX - imageOffsetX) / scale;
		rawY= (t.rawY - imageOffsetY) / scale;
		totalX=t.totalX / scale;
		totalY=t.totalY / scale;
		mmX=t.mmX;
		mmY=t.mmY;
	}
}
