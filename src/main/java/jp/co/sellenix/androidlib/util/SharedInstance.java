package jp.co.sellenix.androidlib.util;

/**
 * <p>共有インスタンス</p>
 */
public final class SharedInstance {
	/**
	 * <p>インスタンス</p>
	 */
	public static SharedInstance instance = new SharedInstance();
}
