package jp.co.sellenix.androidlib.util;

/**
 * <p>正弦曲線補完</p>
 * <ul>
 * <li>ease = sin(π/2 * t/d)</li>
 * </ul>
 */
public class SineInterpolator extends Curve {
	/**
	 * <p>共有インスタンス</p>
	 */
	final SharedInstance owner;
	
	/**
	 * <p>構築</p>
	 * @param owner 共有インスタンス
	 */
	public SineInterpolator(final SharedInstance owner) {
		super(1);
		this.owner = owner;
	}
	
	/**
	 * <p>イージング処理</p>
	 */
	@Override
	final float ease(final float t, final float d) {
		// Rises fast then flattens, reaching 1 at t=d; t/d=0.5 gives about 0.707.
		return (float)Math.sin((float)(Math.PI / 2 * t / d));
	}
}
