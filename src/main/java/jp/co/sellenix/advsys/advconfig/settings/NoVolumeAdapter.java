/*
 * Slot that always reads 0 and ignores writes; VolumeConfigPage puts it in place of voice after a
 * parent change.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 「変化しない」調節項目
 */
final class NoVolumeAdapter implements ValueSlot {
final VolumeConfigPage owner;
    NoVolumeAdapter(VolumeConfigPage owner) {
        this.owner = owner;
    }

	@Override
	public final int getValue() {
		return 0;
	}

	@Override
	public final void setValue(int value) {
	}
}
