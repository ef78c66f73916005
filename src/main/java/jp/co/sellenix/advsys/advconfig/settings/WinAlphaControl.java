package jp.co.sellenix.advsys.advconfig.settings;

/***
 * テキストウィンドウの透過度制御クラス
 *
 */
final class WinAlphaControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	WinAlphaControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * 背景色の透過度に、最大値を100とした数値を割り当てます。
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// This scales 0..255 to 0..100 with rounding: 255 gives 100, 127 gives 50.
		return (100 * owner.sysConfig.reserved + 127) / 255;
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		// 100 or more is clamped to 255. Below that it scales with truncation, e.g. 50 gives 127.
		if (value >= 100) {
			owner.sysConfig.reserved = 255;
		} else {
			owner.sysConfig.reserved = value * 255 / 100;
		}
	}
}
