package jp.co.sellenix.advsys;

/**
 * スプライトのブレンドモードを指定する場合のモードです。
 *
 */
final class BlendMode {
	/** ブレンドなし */
	public static int BLEND_NONE = 0x0000;
	/** 半透明(通常) */
	public static int BLEND_ALPHA = 0x0001;
	/** 加算半透明 */
	public static int BLEND_ADD = 0x0002;
	/** 乗算半透明 */
	public static int BLEND_MULTIPLY = 0x0004;
}
