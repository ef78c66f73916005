/*
 * A ConfigScreenTask set to the voice, BGM and SE audio scope, with its two titles read from the
 * app's change-name string resources.
 */
package jp.co.sellenix.clannad.billing;

import jp.co.sellenix.advsys.advconfig.settings.AudioScope;
import jp.co.sellenix.advsys.advconfig.settings.ConfigScreenTask;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.screen.ScreenBase;
import jp.co.sellenix.clannad.R;

public final class NameChangeDialog extends ConfigScreenTask {

	public NameChangeDialog(ScreenBase parent) {
		super(parent);
		setSoundMode( AudioScope.VOICE_BGM_SE );
		setTitles(new String(AppState.appContext.getResources().getString(R.string.change_name_dlg_name00)), new String(
				AppState.appContext.getResources().getString(R.string.change_name_dlg_name01)));
			
	}
}
