/*
 * Fills in default system settings: fixed option values, auto mode on, and the resource default
 * names when both name parts are empty. The message-window flag comes from
 * StartupScene.resetState, which is true when both names equal those defaults.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.save.SettingsListener;
import jp.co.sellenix.advsys.save.SystemSettings;

final class NameDialogListener implements SettingsListener {
	final StartupScene owner;

	NameDialogListener(StartupScene s) {
		owner = s;
	}

	@Override
	public final void applyDefaults(SystemSettings settings) {
		settings.reserved = 0x28;
		settings.optionFlags = 0x28;
		settings.optionMode = 0x82;
		settings.optionLevel = 0x80;
		settings.autoMode = true;

		if (owner.playerName.getTitle().compareTo("") == 0
				&& owner.playerName.getSubtitle().compareTo("") == 0) {
			owner.playerName.setNames(owner.defaultFirstName,
					owner.defaultLastName);
		}
		settings.messageWindowVisible = owner.resetState();
	}
}
