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
		return (owner.sysConfig.optionLevel * 100 + 127) / 255;
	}

	@Override
	public final void setValue(int value) {
		if (value >= 100) {
			owner.sysConfig.optionLevel = 255;
		} else {
			// This truncates and getValue rounds, so a value reads back as set: 50 stores 127.
			owner.sysConfig.optionLevel = value * 255 / 100;
		}
	}
}
