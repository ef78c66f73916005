/*
 * A slider handle on a 240-pixel horizontal track that maps its position to an integer between
 * minValue and maxValue. When a press or drag starts inside the handle area, onTouch claims the
 * shared exclusive activation and remembers a clamped start position. Each later pressed event
 * adds the tracker's accumulated movement, clamps it and converts it to a value, calling
 * onValueChanged when that value differs. A release drops the activation.
 */
package jp.co.sellenix.androidlib.ui;

import jp.co.sellenix.androidlib.touch.TouchEvent;
import jp.co.sellenix.androidlib.util.Logger;

/**
 * ノブです。
 * 縦横のどちらかを選択しリニアに動かす事ができます。
 *
 */
public abstract class Knob extends TouchTarget {

	private int handleWidth = 0;
	private int handleHeight = 0;
	private int left=0,top=0,trackWidth=0, trackHeight=0;	// トラックの位置と長さ
	private int value=0, minValue=0,maxValue=100;	// トラック上の位置
	private float dragOffsetX = 0; // トラックのドラッグ開始位置
	private float dragOffsetY = 0; // トラックのドラッグ開始位置

	/**
	 * ノブを初期化します。
	 * トラックの横幅は240となります。
	 *
	 * @param left			位置X
	 * @param top			位置Y
	 */
	public Knob(int left, int top) {
		handleWidth = 39;
		handleHeight = 54;
		this.left = left;
		this.top= top;
		trackWidth  =240;
		trackHeight=0;
	}

	public final int getMinValue() {return minValue;}
	public final int getMaxValue() {return maxValue;}

	/**
	 * 値が変更された場合にこの関数が呼び出されます。
	 * 純粋仮想関数です。
	 *
	 * @param newValue	新しい値
	 */
	protected abstract void onValueChanged(int newValue);

	@Override
	protected final void onTouch(TouchEvent e) {
		// 誰もアクティブでなく、押されているか移動量があり、ノブの範囲内ならロック
		if (canActivate()) {
			// With no press and no movement there is nothing to grab, so the event is ignored.
			if (!e.pressed && e.tracker.totalX == 0.0f && e.tracker.totalY == 0.0f) {
				return;
			}
			float px =  e.tracker.rawX;
			float py =  e.tracker.rawY;
			// The hit box is the track extended by one handle size: 0..279 wide and 0..54 tall for
			// a knob at (0,0).
			boolean insideH = (px >= left && px <= left + trackWidth + handleWidth && py >= top && py <= top + trackHeight + handleHeight);
			if (insideH) {
				// The finger is taken as the handle centre; with integer halving, a touch at x 120
				// starts the handle at 120 - 19 = 101, then is clamped onto the track.
				dragOffsetX = px - handleWidth / 2;
				dragOffsetY = py - handleHeight / 2;
				if (dragOffsetX < left) dragOffsetX= left;
				if (dragOffsetX > left+trackWidth) dragOffsetX = left+trackWidth;
				if (dragOffsetY<top) dragOffsetY = top;
				if (dragOffsetY>top+trackHeight) dragOffsetY = top+trackHeight;
				setActive(true);
			}
			else {
				return;
			}
		}

		if (!e.pressed) {
			Logger.info("ツマミが離された");
			setActive(false);
		}
		else {
			// totalX holds movement since the tracker's last reset, so the position is start plus
			// the total drag, not an incremental step.
			float handleXF = dragOffsetX + e.tracker.totalX;
			float handleYF = dragOffsetY + e.tracker.totalY;
			int oldValue = this.value;
			if (handleXF < left) handleXF = left;
			if (handleXF > left + trackWidth) handleXF = left + trackWidth;
			if (handleYF < top) handleYF = top;
			if (handleYF > top + trackHeight) handleYF = top + trackHeight;

			float valueDegree = 0.0f;
			if (trackWidth > 0) {
				valueDegree = (handleXF - left) / trackWidth;
			}
			else if (trackHeight > 0) {
				valueDegree = (handleYF-top) / trackWidth;
			}
			else {
				Logger.error("想定外の状態です。");
			}
			// Truncates: a handle at 120 on a 240 track starting at 0 gives 0.5, so with range
			// 0..100 the value is 50.
			this.value = (int)(minValue + valueDegree * (maxValue-minValue));
			if (oldValue != value) {
				onValueChanged(this.value);
			}
		}
	}

	/**
	 * ノブの範囲を設定します。
	 *  setMinMax(min, max)の第一引数がないバージョンです
	 *  (現在の値は範囲内に収められます)
	 * @param max	最大値
	 */
	public final void setMinMax2(int max) {
		// Minimum is forced to 0, so a negative max is rejected and the current value is clamped
		// into 0..max.
		if (max < 0) {
			Logger.error("UIKnob::setMinMax(0,"+max+") min<=maxでなければなりません");
			return;
		}
		this.minValue = 0;
		this.maxValue = max;
		if (value < 0) value = minValue;
		if (value > maxValue) value = maxValue;
	}

	/**
	 * ノブの値を設定します。
	 *
	 * @param newValue	新しい値
	 */
	public final void setValue(int newValue) {
		// The callback runs before value is stored and gets the new value only as its argument.
		if (value != newValue) {
			onValueChanged(newValue);
		}
		value = newValue;
		setActive(false);
	}
}
