package jp.co.sellenix.androidlib.util;

/**
 * <p>線形補完</p>
 * <ul>
 * <li>ease = t/d</li>
 * </ul>
 */
public class LinearInterpolator extends Curve {
	/**
	 * <p>共有インスタンス</p>
	 */
	final SharedInstance owner;
	
	/**
	 * <p>構築</p>
	 * @param owner 共有インスタンス
	 */
	public LinearInterpolator(final SharedInstance owner) {
		super(1);
		this.owner = owner;
	}
	
	/**
	 * <p>イージング処理</p>
	 */
	@Override
	final float ease(final float t, final float d) {
		// d must be nonzero; e.g. t=1, d=4 gives 0.25, and t=d gives 1.
		return t / d;
	}
}
