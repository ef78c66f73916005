/*
 * Converts the stored text delay into a 0–100 slider value where higher means faster (value = 100
 * − delay), clamping both directions to 0–100.
 */
package jp.co.sellenix.advsys.advconfig.settings;

final class TextSpeedConverter implements ValueSlot {
	final TextSpeedWindow owner;

	TextSpeedConverter(TextSpeedWindow owner) {
		this.owner = owner;
	}

	public final int getValue() {
		if (owner.config.speedDelay > 100) {
			owner.config.speedDelay = 100;
		}
		return 100 - owner.config.speedDelay;
	}

	public final void setValue(int i) {
		if (i > 100) {
			i = 100;
		}
		if (i < 0) {
			i = 0;
		}
		owner.config.speedDelay = (100 - i);
	}
}
