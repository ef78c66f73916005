/*
 * Shows the backup-failed message on the UI thread, first closing the progress dialog, if one is
 * open, and clearing the task's reference to it.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowFailureRunnable implements Runnable {
    final BackupTask owner;
    ShowFailureRunnable(final BackupTask parent) {
        owner = parent;
    }
    @Override
    public final void run() {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        Resources resource = AppState.appContext.getResources();
        // Not cancelable, so the dialog closes only through its button, after which the dismiss
        // listener set below runs.
        AlertDialog dialog =
            new AlertDialog.Builder(AppState.activity)
                .setMessage(resource.getText(ResourceIds.backupFailedMessage))
                .setCancelable(false)
                .setPositiveButton("了解",
                        new FailureOkListener(this))
                        .create();
        dialog.setOnDismissListener(new OnReloadDismiss(this));
        dialog.show();
    }
}
