/*
 * Runs when ShowMessageDialogTask's dialog is dismissed. It drops the task's dialog reference,
 * clears its showing flag and the UI state, then finishes the current activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class MessageDismissListener implements DialogInterface.OnDismissListener {
    final ShowMessageDialogTask owner;

    MessageDismissListener(ShowMessageDialogTask owner) {
        this.owner = owner;
    }

    public final void onDismiss(DialogInterface iface) {
        owner.task.alertDialog = null;
        owner.task.dialogShowing = false;
        AppState.setUiState(false);
        // アクティビティを終了させる
        AppState.activity.finish();
    }
}
