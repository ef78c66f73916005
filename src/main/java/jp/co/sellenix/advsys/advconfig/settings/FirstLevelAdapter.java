/*
 * Maps a 0 to 100 slider value onto the 0 to 255 optionMode field of the owning TextConfigPage's
 * sysConfig, and back.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * テキストコンフィグページ用設定アダプタ（0～100 を 0～255 に換算）
 */
final class FirstLevelAdapter implements ValueSlot {
    final TextConfigPage owner;
    FirstLevelAdapter(TextConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		// Rounded: setValue(50) stores 127, and this then returns 50.
		return (owner.sysConfig.optionMode * 100 + 127) / 255;
	}

	@Override
	public final void setValue(int value) {
		// Values of 100 or more store 255; below that the result truncates, so 99 stores 252.
		if (value >= 100) {
			owner.sysConfig.optionMode = 255;
		} else {
			owner.sysConfig.optionMode = value * 255 / 100;
		}
	}
}
