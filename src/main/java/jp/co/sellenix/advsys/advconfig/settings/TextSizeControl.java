package jp.co.sellenix.advsys.advconfig.settings;

/**
 * フォントサイズ制御クラス
 *
 */
final class TextSizeControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	TextSizeControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// The mapping is inverted: textSpeedLevel 1 is choice 0, and every other stored value
		// reads as 1 and is written back as 0.
		return (owner.sysConfig.textSpeedLevel == 1 ? 0 : 1);
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		if (value == 0)  {
			owner.sysConfig.textSpeedLevel = 1;
		} else {
			owner.sysConfig.textSpeedLevel = 0;
		}
	}
}
