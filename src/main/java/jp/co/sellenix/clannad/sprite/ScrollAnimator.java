/*
 * Linear one-axis tween: start records the endpoints and a per-frame stepSize of (to - from) /
 * frames, rewind activates it, and each advance adds one step and clamps at the end. For example,
 * start(0, -800, 30) then rewind gives steps of about -26.7, and advance returns -800 once (int)
 * currentPos reaches it. start leaves the animator inactive, so rewind must follow.
 */
package jp.co.sellenix.clannad.sprite;

public final class ScrollAnimator {
    // 開始点
	private int startPos = 0;
	// 終端
	private int endPos = 0;
	// 移動距離
	private int distance = 0;
	// １ステップあたりの移動距離
	private float stepSize = 0.0f;
	// 現在の移動距離
	private float currentPos = 0.0f;
	// 終端に到達した？
	private boolean reachedEnd = false;
	// アクティブ？
	private boolean active = false;
	// 停止
    public final void stop() {
        // A running animation jumps to its end position; afterwards isRunning and hasReachedEnd
        // are both false.
        if (active) {
            currentPos = endPos;
        }
        reachedEnd = false;
        active = false;
    }

    // 起動
    public final void start(int from, int to, int frames) {
    	startPos = from;
    	endPos = to;
    	if (from < to) {
    		distance = to - from;
    	}
    	else {
    		// Both branches yield to - from, so distance carries the sign of the direction.
    		distance = -1 * (from - to); 
    	}
    	// A frames value of 0 gives an infinite step, or NaN when distance is also 0.
    	stepSize = (float)distance / frames;
        currentPos = startPos;
        reachedEnd = false;
        active = false;
    }
    
    // やり直す
    public final void rewind() {
    	currentPos = startPos;
    	reachedEnd = false;
    	active = true;
    }
    
    // 終端に到達した？
    public final boolean hasReachedEnd() {
    	// Stays true after the end until stop, start or rewind, since advance never clears active.
    	return (!active) ? false : reachedEnd;
    }
    
    // 実行中？
    public final boolean isRunning() {
        return active && !reachedEnd;
    }
    
    // １ステップあたりの移動距離
    public final float getStepSize() {
    	return stepSize;
    }
    
    // 移動
    public final int advance() {
        if (!reachedEnd) {
            currentPos += stepSize;
            if (distance < 0) {
                if ((int)currentPos <= endPos) {
                    currentPos = endPos;
                    reachedEnd = true;
                    return endPos;
                }
            }
            else if ((int)currentPos >= endPos) {
                currentPos = endPos;
                reachedEnd = true;
                return endPos;
            }
        }
        return (int)currentPos;
    }
}
