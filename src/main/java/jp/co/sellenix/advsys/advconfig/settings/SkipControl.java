package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 既読制御クラス
 *
 *
 */
final class SkipControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	SkipControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// Any non-zero displayMode reads as 1, and setValue writes only 0 or 1.
		return (owner.sysConfig.displayMode == 0 ? 0 : 1);
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		if (value == 0)  {
			owner.sysConfig.displayMode = 0;
		} else {
			owner.sysConfig.displayMode = 1;
		}
	}
}
