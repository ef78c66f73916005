package jp.co.sellenix.advsys.advconfig.settings;

/**
 *テキスト色制御クラス
 *
 */
final class TextColorControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	TextColorControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		return owner.sysConfig.fullScreen ? 0 : 1;
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		if (value == 0)  {
			owner.sysConfig.fullScreen = true;
		} else {
			owner.sysConfig.fullScreen = false;
		}
		// windowHidden is always cleared, so this control never produces ColorControl's values 1
		// or 2.
		owner.sysConfig.windowHidden = false;
	}
}
