/*
 * Encodes the two settings flags fullScreen and windowHidden as one 0–3 selection value, and
 * writes both flags back from it.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 色制御クラス
 *
 */
final class ColorControl implements ValueSlot {

// フィールド
	/** 親クラス */
	final TextConfigPage owner;

// コンストラクタ

	/**
	 * コンストラクタ
	 * @param owner 親クラス
	 */
	ColorControl(TextConfigPage owner) {
		this.owner = owner;
	}

// ValueControlインタフェースの実装

	/**
	 * @see ValueSlot#getValue()
	 */
	@Override
	public final int getValue() {
		// Both flags true gives 2, only fullScreen 0, only windowHidden 1, neither 3; these match
		// the cases in setValue.
		return owner.sysConfig.fullScreen && owner.sysConfig.windowHidden ? 2 : (owner.sysConfig.fullScreen ? 0 : (owner.sysConfig.windowHidden ? 1 : 3));
	}

	/**
	 * @see ValueSlot#setValue(int)
	 */
	@Override
	public final void setValue(int value) {
		// A value outside 0–3 matches no case and leaves both flags unchanged.
		switch (value) {
		case 0: owner.sysConfig.fullScreen = true;  owner.sysConfig.windowHidden = false; break;
		case 1: owner.sysConfig.fullScreen = false; owner.sysConfig.windowHidden = true;  break;
		case 2: owner.sysConfig.fullScreen = true;  owner.sysConfig.windowHidden = true;  break;
		case 3: owner.sysConfig.fullScreen = false; owner.sysConfig.windowHidden = false; break;
		}
	}
}
