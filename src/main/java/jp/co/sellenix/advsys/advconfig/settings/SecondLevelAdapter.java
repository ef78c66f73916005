package jp.co.sellenix.advsys.advconfig.settings;

/**
 * テキストコンフィグページ用設定アダプタ（0～100 を 0～255 に換算）
 */
final class SecondLevelAdapter implements ValueSlot {
	final TextConfigPage owner;
    SecondLevelAdapter(TextConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		return owner.sysConfig.optionLevel * 100 / 255;
	}

	@Override
	public final void setValue(int value) {
		if (value >= 100) {
			owner.sysConfig.optionLevel = 255;
		} else {
			// Both directions truncate, so a value may read back one lower: 50 stores 127, which
			// reads as 49.
			owner.sysConfig.optionLevel = value * 255 / 100;
		}
	}
}
