/*
 * Linear-curve scroller that adds nothing to LinearInterpolator except a second field holding the
 * same SharedInstance.
 */
package jp.co.sellenix.androidlib.util;

/**
 * <p>アニメーションスクローラー</p>
 * <ul>
 * <li>一様に変化する</li>
 * </ul>
 */
public final class LinearScroller extends LinearInterpolator {
	/**
	 * <p>共有インスタンス</p>
	 */
	final SharedInstance owner2;

	/**
	 * <p>構築</p>
	 */
	public LinearScroller(final SharedInstance owner) {
		super(owner);
		owner2 = owner;
	}
}
