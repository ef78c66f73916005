package jp.co.sellenix.advsys.advconfig.settings;

/**
 * テキスト色の透過度制御クラス
 *
 */
final class TextAlphaControl implements ValueSlot {

	// フィールド
	/** 親クラス */
	final TextConfigPage owner;

	// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	TextAlphaControl(TextConfigPage owner) {
		this.owner = owner;
	}

	// ValueControlインタフェースの実装

	/**
	 * テキスト色の透過値に、最大値を100とした数値を割り当てます。
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// This scales 0..255 to 0..100 with rounding: 255 gives 100, 127 gives 50.
		return (100 * owner.sysConfig.optionFlags + 127) / 255;
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		// 100 or more is clamped to 255. Below that it scales with truncation, e.g. 50 gives 127.
		if (value >= 100) {
			owner.sysConfig.optionFlags = 255;
		} else {
			owner.sysConfig.optionFlags = value * 255 / 100;
		}
	}
}
