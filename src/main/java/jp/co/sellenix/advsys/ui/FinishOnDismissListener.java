/*
 * Dismiss handler that pops one UI reference from AppState and then finishes the activity, so
 * every way of closing the dialog ends the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class FinishOnDismissListener implements
		DialogInterface.OnDismissListener {
	FinishOnDismissListener(final AdvActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		AppState.popUiRef();
		// アクティビティーを終了させる
		activity.finish();
	}
	
	final AdvActivity activity;
}
