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
		// Integer division truncates: setValue(50) stores 127, and this then returns 127 * 100 /
		// 255 = 49.
		return owner.sysConfig.optionMode * 100 / 255;
	}

	@Override
	public final void setValue(int value) {
		if (value >= 100) {
			owner.sysConfig.optionMode = 255;
		} else {
			owner.sysConfig.optionMode = value * 255 / 100;
		}
	}
}
