/*
 * Dialog key listener that dismisses the activity's current dialog when Back is released and
 * AppState reports the UI active, and then consumes the event.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.sellenix.androidlib.AppState;

final class AdvBackKeyListener implements DialogInterface.OnKeyListener {
    final AdvActivity activity;

    /**
     * コンストラクタ。
     */
    AdvBackKeyListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (activity.currentDialog != null && activity.currentDialog.isShowing()) {
			// [戻る]キーだったら
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_BACK
					&& AppState.isUiActive()) {
				// Only ACTION_UP matches, so the ACTION_DOWN of the same press falls through and
				// returns false.
				activity.currentDialog.dismiss();
				return true;
			}
		}
		return false;
	}

}
