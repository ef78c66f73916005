/*
 * Dismiss handler that calls AppState.setUiState(false) whenever its dialog closes, by any button
 * or a cancel, and does nothing else.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class ReleaseDismissListener implements
		DialogInterface.OnDismissListener {
	ReleaseDismissListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// ダイアログを閉じた時の処理。
		AppState.setUiState(false);
	}
	
	final AdvActivity activity;
}
