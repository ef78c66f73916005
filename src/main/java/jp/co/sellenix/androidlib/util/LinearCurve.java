/*
 * A Curve whose ease is a straight line, with at least 1024 steps.
 */
package jp.co.sellenix.androidlib.util;

final public class LinearCurve extends Curve {

	public LinearCurve() {
		this(1024);
	}

	public LinearCurve(int steps) {
		super(steps < 1024 ? 1024 : steps);
	}

	@Override
	final float ease(float time, float duration) {
		return time / duration;
	}

	// 0 から 255 へのフェードを開始する
	public final boolean startFade(int fps) {
		// The delay is fps and the range is fps*5 ms, so fps 30 gives 30 ms between steps and 150
		// ms per step.
		int s = (fps * 100) / 20;
		return configure(0, 255, s, fps);
	}
	
}
