/*
 * Exposes voiceVolume of the shared settings unchanged on its 0 to 255 scale; writes above 255 are
 * stored as 255.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 音量コンフィグページ用ボリューム設定アダプタ
 */
final class FourthVolumeAdapter implements ValueSlot {
	final VolumeConfigPage owner;
    FourthVolumeAdapter(VolumeConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		return owner.settings.voiceVolume;
	}

	@Override
	public final void setValue(int value) {
		if (value >= 255) {
			owner.settings.voiceVolume = 255;
		} else {
			owner.settings.voiceVolume = value;
		}
	}
}
