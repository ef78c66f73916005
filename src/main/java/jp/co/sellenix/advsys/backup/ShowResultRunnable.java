/*
 * Shows the backup-complete dialog on the UI thread, closing the progress dialog first and
 * appending the message built by the worker.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ShowResultRunnable implements Runnable {
    final BackupTask owner;
    private final String message;

    ShowResultRunnable(final BackupTask parent, final String msg) {
        owner = parent;
        message = msg;
    }

    @Override
    public final void run() {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        Resources resource = AppState.appContext.getResources();
        // The worker's message starts with a newline and the zip path, so the path appears on its
        // own line under the resource text.
        AlertDialog dialog =
            new AlertDialog.Builder(AppState.activity)
                   .setMessage(resource.getText(ResourceIds.backupCompleteMessage).toString() + message)
                   .setCancelable(true)
                   .setPositiveButton("了解",
                           new ResultOkListener(this))
                   .create();
        // Closing the dialog, by OK or back, ends the worker's wait.
        dialog.setOnDismissListener(new ResultDismissListener(this));
        dialog.show();
    }
}
