/*
 * Exposes bgmVolume of the shared settings unchanged on its 0 to 255 scale; each named scope puts
 * it in slot 0 or 1.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 音量コンフィグページ用ボリューム設定アダプタ
 */
final class SecondVolumeAdapter implements ValueSlot {
	final VolumeConfigPage owner;
    SecondVolumeAdapter(VolumeConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		return owner.settings.bgmVolume;
	}

	@Override
	public final void setValue(int value) {
		if (value >= 255) {
			owner.settings.bgmVolume = 255;
		} else {
			owner.settings.bgmVolume = value;
		}
	}
}
