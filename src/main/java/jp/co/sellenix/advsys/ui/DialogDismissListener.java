/*
 * Runs when the error dialog built by ShowDialogTask is dismissed. It clears the task's dialog
 * reference and showing flag, resets the UI state, then finishes the current activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ShowDialogTask owner;

    DialogDismissListener(ShowDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.task.alertDialog = null;
        owner.task.dialogShowing = false;
        AppState.setUiState(false);
        // アクティビティを終了させる
        AppState.activity.finish();
    }
}
