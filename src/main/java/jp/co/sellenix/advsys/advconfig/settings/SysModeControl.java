package jp.co.sellenix.advsys.advconfig.settings;

/**
 * ドラッグモード制御クラス
 *
 */
final class SysModeControl implements ValueSlot {

// フィールド

	/** 親クラス */
	final SysConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	SysModeControl(SysConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// Any non-zero dragMode reads as 1, and setValue writes only 0 or 1.
		return (owner.sysConfig.optionValue == 0 ? 0 : 1);
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		if (value == 0)  {
			owner.sysConfig.optionValue = 0;
		} else {
			owner.sysConfig.optionValue = 1;
		}
	}
}
