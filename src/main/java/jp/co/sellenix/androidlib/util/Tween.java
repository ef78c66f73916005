/*
 * Moves a value linearly from start to end, adding a fixed amount on each call to next. That
 * amount is the difference divided by millis, so the end is reached after about millis calls.
 * begin sets the endpoints but leaves running false. restart rewinds the value and sets running,
 * and isFinished and isRunning report false until it has been called.
 */
package jp.co.sellenix.androidlib.util;

// 1次の補完
public final class Tween {
	private int start = 0, 
		end = 255,
		delta = 0,
		duration = 1000;
	private float step = 0;
	private float current = 0;
	private boolean 
		finished = false,
		running = false;
	
	/** 動作を即時完了する */
	public final void finish() {
		if (running) {
			current = end;
		}
		finished = false;
		running = false;
	}
	
	/** 指定条件で補完を開始する */
	public final void begin(int startValue, int endValue, int millis) {
		this.start = startValue;
		this.end = endValue;
		// Both branches compute end - start, so the sign of delta tells next which way the value
		// moves. Equal values give 0 and are treated as rising.
		this.delta = (this.start < this.end) ?
				this.end - this.start :
				(this.start - this.end) * -1;
		// Example: going from 0 to 255 over 1000 gives 0.255 per call, so next reaches 255 after
		// about 1000 calls.
		step = (float)this.delta / (float)millis;
		this.duration = millis;
		current = this.start;
		finished = false;
		running = false;
	}
	
	/** 開始値から補完を再開する */
	public final void restart() {
		current = this.start;
		finished = false;
		running = true;
	}
	
	/** 補完を終了したか */
	public final boolean isFinished() {
		return running ? finished : false;
	}
	
	/** 補完を実行中か */
	public final boolean isRunning() {
		return running ? !finished : false;
	}
	
	/** 値を1ステップ進めて現在値を返す */
	public final int next() {
		if (!finished) {
			current += step;
			// 増加しているかどうかで
			if (delta < 0) {
				// The truncated value is compared, and the final call clamps to end exactly even
				// when adding step would overshoot it.
				if (((int)current) <= end) {
					finished = true;
					current = end;
					return end;
				}
			} else {
				if (((int)current) >= end) {
					finished = true;
					current = end;
					return end;
				}
			}
		}
		return (int) current;
	}
	

}
