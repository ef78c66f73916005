/*
 * Maps the settings font index to a 0–3 selection value and back, swapping 1 and 2 in both
 * directions.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * フォント制御クラス
 *
 */
final class AlignControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	AlignControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// Inverse of setValue: index 1 reads as 2, index 2 as 1, and any index other than 0–2
		// reads as 3.
		return owner.sysConfig.fontIndex == 0 ? 0 : (owner.sysConfig.fontIndex == 1 ? 2 : (owner.sysConfig.fontIndex == 2 ? 1 : 3));
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		int old = owner.sysConfig.fontIndex;
		switch (value) {
		case 0: owner.sysConfig.fontIndex = 0; break;
		case 1: owner.sysConfig.fontIndex = 2; break;
		case 2: owner.sysConfig.fontIndex = 1; break;
		case 3: owner.sysConfig.fontIndex = 3; break;
		}
		// The font path is recomputed only on a real change; a value outside 0–3 matches no case
		// and leaves the index as it was.
		if (old != owner.sysConfig.fontIndex) {
			owner.sysConfig.updateFontPath();
		}
	}
}
