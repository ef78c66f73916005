/*
 * Inertial scrolling built on a SineScroller. fling turns a pixels-per-second velocity into a
 * starting step and, during a same-direction scroll, adds the current value and caps the sum at
 * maxStep. tick, getPosition, isMoving and stop each forward to or set that one curve. maxStep is
 * computed once, in the constructor.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.AppState;

/**
 * <ul>
 * <li>スクロールする</li>
 * </ul>
 */
public final class Scroller {
	/**
	 * <p>共有インスタンス</p>
	 */
	final SharedInstance owner;
	
	/**
	 * <p>慣性スクロール開始時に渡す値（100以上）</p>
	 */
	private int maxFling = 100;
	
	/**
	 * <p>1フレームで進むスクロールピクセル数の最大値</p>
	 */
	private int maxStep = 100;

	/**
	 * <p>スクローラー</p>
	 */
	private SineScroller scroller;
	
	/**
	 * <p>構築</p>
	 */
	public Scroller(final SharedInstance owner) {
		this(owner, (byte)0);
	}
	
	/**
	 * <p>構築</p>
	 */
	private Scroller(final SharedInstance owner, final byte nulls) {
		this.owner = owner;
		
		maxFling = 100;
		maxStep = 100;

		// 正弦波アニメーションコントローラー
		scroller = new SineScroller(owner);
		
		maxFling = 1500;
		if(maxFling < 100){
			maxFling = 100;
		}
		// frameCnt is kept at least 1 so the division below cannot fail.
		int frameCnt = AppState.fpsToFrameCount(150);
		if(frameCnt <= 0){
			frameCnt = 1;
		}
		// maxStep is the shorter design side divided by frameCnt; e.g. a 720x1280 design with
		// frameCnt 8 gives 90 pixels per step.
		final int width = AppState.viewport.getDesignWidth();
		final int height = AppState.viewport.getDesignHeight();
		final int length = (width >= height) 
				? height
				: width;
		maxStep = length / frameCnt;
		Logger.info("スクロールの最大スピードは" + maxStep + "pix");
	}
	
	/**
	 * <p>スクロールを止める</p>
	 */
	public final void stop() {
		// 経過時間を最大にする
		scroller.elapsed = Integer.MAX_VALUE;
	}
	
	/**
	 * <p>慣性運動開始</p>
	 * @param velocity 秒あたりのピクセル数
	 */
	public final void fling(final float velocity) {
		// 秒あたりの速度を30で割って開始ステップとする
		int startStep = (int)(velocity / 30.0f);
		
		// A current value of 0 counts as positive.
		int currentDirection = (scroller.currentValue() >= 0) ? 1 : -1;
		int pushedDirection  = (velocity >= 0) ? 1 : -1;
		
		// Only a same-direction scroll merges: current 70 and velocity 1500 give 50 + 70 = 120,
		// capped to maxStep 100. A fresh fling or a reversal uses velocity / 30 uncapped.
		if (isMoving() && currentDirection == pushedDirection) {
			// 同じ方向へスクロール中なら現在のステップに加算する
			startStep = scroller.currentValue() + startStep;
			
			if (Math.abs(startStep) > maxStep) {
				// 最大ステップを超える場合は最大ステップをセット
				startStep = pushedDirection * maxStep;
			}
		}
		Logger.debug("スクロールスピード\u3000" + (int)velocity + "(px/sec)：開始スピード " + startStep + "(pix)");
		scroller.start(startStep, 0, maxFling);
	}
	
	/**
	 * <p>スクロール中かどうか</p>
	 * @return スクロール中か
	 */
	public final boolean isMoving() {
		return !scroller.isDone();
	}
	
	/**
	 * <p>スクローラーのtickを呼ぶ</p>
	 */
	public final void tick() {
		scroller.tick();
	}
	
	/**
	 * <p>位置を取得</p>
	 * @return 位置
	 */
	public final int getPosition() {
		return scroller.currentValue();
	}
}
