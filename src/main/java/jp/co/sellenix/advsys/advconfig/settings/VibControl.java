package jp.co.sellenix.advsys.advconfig.settings;

/**
 * バイブ制御クラス
 *
 *
 */
final class VibControl implements ValueSlot {

// フィールド

	/** 親クラス */
	final SysConfigPage owner;

// コンストラクタ

	/** コンストラクタ */
	VibControl(SysConfigPage owner) {
		// Only the page is kept. autoMode is read and written on each call, inverted: true is
		// value 0.
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// 有効なら0、無効なら1
		return owner.sysConfig.autoMode ? 0 : 1;
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		// 0なら有効、それ以外は無効
		if (value == 0) owner.sysConfig.autoMode = true;
		else owner.sysConfig.autoMode = false;
	}
}
