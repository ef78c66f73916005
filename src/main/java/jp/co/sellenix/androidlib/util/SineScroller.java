/*
 * Sine-curve scroller used by Scroller; it only adds a second field holding the SharedInstance
 * passed to SineInterpolator.
 */
package jp.co.sellenix.androidlib.util;

/**
 * <p>アニメーションスクローラー</p>
 * <ul>
 * <li>正弦波で変化する</li>
 * </ul>
 */
public final class SineScroller extends SineInterpolator {
	/**
	 * <p>共有インスタンス</p>
	 */
	final SharedInstance owner3;
	
	/**
	 * <p>構築</p>
	 */
	public SineScroller(final SharedInstance owner) {
		super(owner);
		owner3 = owner;
	}
}
