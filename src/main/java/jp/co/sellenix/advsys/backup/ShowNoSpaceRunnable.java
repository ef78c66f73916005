/*
 * Shows, on the UI thread, the warning BackupTask posts when no slot save file was found, closing
 * any open progress dialog first.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

/**
 * セーブデータがないことを警告するダイアログを表示する.
 */
final class ShowNoSpaceRunnable implements Runnable {
    /** 親オブジェクト */
    final BackupTask owner;

    /**
     * @param parent 親オブジェクト
     */
    ShowNoSpaceRunnable(final BackupTask parent) {
        owner = parent;
    }

    /**
     * UIスレッドにて実行
     */
    @Override
    public final void run() {
        // progressDialog is touched only from runnables posted to the UI thread, so this check and
        // the clear happen there.
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        Resources resource = AppState.appContext.getResources();
        // Cancelable: OK and back both close it, and either way NoSpaceDismissListener releases
        // the worker.
        AlertDialog dialog =
            new AlertDialog.Builder(AppState.activity)
                .setMessage(resource.getText(ResourceIds.noSaveDataMessage).toString())
                .setCancelable(true)
                .setPositiveButton("了解",
                        new NoSpaceOkListener(this))
                .create();
        dialog.setOnDismissListener(new NoSpaceDismissListener(this));
        dialog.show();
    }
}
