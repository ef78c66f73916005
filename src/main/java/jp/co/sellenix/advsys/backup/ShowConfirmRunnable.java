/*
 * Builds and shows, on the UI thread, the yes/no dialog that asks whether to start the backup; the
 * buttons write the answer into the task and the dismiss listener lets the waiting worker go on.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

/**
 * 確認ダイアログを表示する.
 */
final class ShowConfirmRunnable implements Runnable {
    /** 親オブジェクト */
    final BackupTask owner;

    /**
     * @param parent 親オブジェクト
     */
    ShowConfirmRunnable(final BackupTask parent) {
        owner = parent;
    }

    /**
     * UIスレッドにて実行
     */
    @Override
    public final void run() {
        Resources resource = AppState.appContext.getResources();
        AlertDialog dialog = new AlertDialog.Builder(AppState.activity)
                .setMessage(resource.getText(ResourceIds.backupConfirmMessage))
                .setCancelable(true)
                .setPositiveButton("はい",
                        new ConfirmYesListener(this))
                .setNegativeButton("いいえ",
                        new ConfirmNoListener(this))
                .create();
        // The dismiss listener, not the buttons, ends the wait, so cancelling with back also
        // releases the worker, with userConfirmed still false.
        dialog.setOnDismissListener(new ConfirmDismissListener(this));
        dialog.show();
    }
}
