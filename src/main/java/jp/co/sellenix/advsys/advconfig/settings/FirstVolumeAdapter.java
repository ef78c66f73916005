/*
 * Exposes systemVolume of the shared settings to a volume bar unchanged, on its 0 to 255 scale.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 音量コンフィグページ用ボリューム設定アダプタ
 */
final class FirstVolumeAdapter implements ValueSlot {
	final VolumeConfigPage owner;
    FirstVolumeAdapter(VolumeConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		return owner.settings.systemVolume;
	}

	@Override
	public final void setValue(int value) {
		// Only the upper end is clamped.
		if (value >= 255) {
			owner.settings.systemVolume = 255;
		} else {
			owner.settings.systemVolume = value;
		}
	}
}
