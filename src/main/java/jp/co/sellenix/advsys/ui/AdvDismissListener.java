/*
 * When a dialog is dismissed, it first sets the AppState UI state to false and only then hands the
 * owning activity to AdvActivity.onDialogClosed.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class AdvDismissListener implements DialogInterface.OnDismissListener {
    final AdvActivity activity;
    /**
     * コンストラクタ。
     */
    AdvDismissListener(final AdvActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    	AppState.setUiState(false);
    	AdvActivity.onDialogClosed(activity);
    }

}
