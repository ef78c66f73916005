package jp.co.sellenix.androidlib.vibration;

/**
 * 振動パターンです。
 *
 */
public final class VibrationPattern {

	/** セグメント数 */
	int count;

	/** 振動セグメントの配列 */
	VibrationSegment[] segments;

	/**
	 * 振動パターンを初期化します
	 *
	 * @param count		セグメント数
	 * @param segments	セグメント配列
	 */
	public VibrationPattern(int count, VibrationSegment[] segments) {
		// count must not exceed segments.length. Segments are read in this order.
		this.count = count;
		this.segments = segments;
	}
}
