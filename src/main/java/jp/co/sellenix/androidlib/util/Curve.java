/*
 * Computes interpolated values for a number of steps that start one after another. Each step is
 * offset by delay milliseconds and lasts range milliseconds, measured by a frame counter that tick
 * advances at about 33.3 ms per frame. configure sets the endpoints and timing and restarts the
 * count. Subclasses supply ease, which maps time within a step to a 0..1 fraction. isDone turns
 * true once span has passed, and finish jumps straight there.
 */
package jp.co.sellenix.androidlib.util;

/** エフェクトやアニメーションの値を指定カーブにそって得るための仕組み */
public abstract class Curve {

	// ステップ数
	int steps;
	
	// 補完開始値と終了値、補完時間(ミリ秒)、ステップごとの遅延(ミリ秒)、経過フレーム数
	int from,
		to,
		range,
		delay,
		elapsed;

	// 全ステップの所要時間(ミリ秒)
	float span;

	public Curve(int steps) {
		if (steps <= 0) {
			steps = 1;
		}
		this.steps = steps;
		reset();
	}

	// 経過フレーム数をミリ秒に換算する(1フレーム約33.3ミリ秒)
	private final float elapsedMillis() {
		return elapsed * 33.333332F;
	}

	// reset all.
	public final void reset() {
		elapsed = from = to = delay = range = 0;
		span = 0;
	}

	// enable, disable.
	private final boolean isActive() {
		return steps > 0;
	}

	final public boolean start(int from, int to, int range) {
		return configure(from, to, range, 0);
	}

	// 指定ステップの現在の値を取得する
	public final int valueAt(int step) {
		// Any step out of range, including the -1 used by fromValue, returns the start value.
		if (step < 0 || step >= steps) {
			return from;
		}
		if (!isActive()) {
			return 0;
		} else if (isDone()) {
			return to;
		} else {
			if (range <= 0) {
				return to;
			}
			// Example with a linear ease, delay 100 and range 300: step 2 starts at 200 ms. At 10
			// frames (about 333 ms) it is (333-200)/300, roughly 44% of the way from from to to.
			int nd = delay * step;	// ステップの補完開始時間

			// ステップ数1なら遅延分だけ待つ
			if (steps <= 1)
				nd = delay + nd;

			float elapsed = elapsedMillis();
			// 実行時間前
			if (elapsed <= nd) {
				return from;
			// 実行時間よりあと
			} else if (elapsed >= (nd + range)) {
				return to;
			}
			// 補完開始からの経過時間で値を算出
			elapsed -= nd;
			return (int) (from + ease(elapsed, range) * (to - from));
		}
	}

	final public int currentValue() {
		return valueAt(0);
	}
	
	final public int fromValue() {
		return valueAt(-1);
	}

	// 1フレーム進める
	public final boolean tick() {
		// The guard keeps elapsed from overflowing. Since finish sets it to Integer.MAX_VALUE,
		// later ticks leave it there.
		if (elapsed < Integer.MAX_VALUE) {
			elapsed += 1;
		}
		return true;
	}

	abstract float ease(float time, float duration);
	
	final public boolean configure(int from, int to, int range, int delay) {
		reset();
		this.elapsed = 0;

		this.from = from;
		this.to = to;
		this.range = range;
		this.delay = delay;
		// Example: 4 steps, delay 100 and range 300 give a span of 600 ms. A single step waits one
		// delay before its range, which matches the extra delay added in valueAt.
		if (steps <= 1)
			this.span = delay + range;
		else
			this.span = ((steps - 1) * delay) + range;
		// 常に true を返す
		return true;
	}
	
	final public boolean isDone() {
		return !isActive() ? true : (elapsedMillis() >= span ? true : false);
	}
	
	// elapsed の最大値を与える
	// 補完の終了
	final public void finish() {
		elapsed = Integer.MAX_VALUE;
	}

}
