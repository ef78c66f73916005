/*
 * Opens a non-cancelable progress dialog on the UI thread while the zip is written, storing it in
 * the task so that the result or failure runnable can close it.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

/**
 * バックアップ処理中に表示する処理中ダイアログ画面を表示する.
 */
final class ShowProgressRunnable implements Runnable {
    /** 親オブジェクト */
    final BackupTask owner;

    /**
     * @param parent 親オブジェクト
     */
    ShowProgressRunnable(final BackupTask parent) {
        owner = parent;
    }

    /**
     * UIスレッドにて実行
     */
    @Override
    public final void run() {
        Resources resource = AppState.appContext.getResources();
        // No listener ends a wait here; the worker does not wait on this dialog and goes straight
        // to create.
        owner.progressDialog = new ProgressDialog(AppState.activity);
        owner.progressDialog.setMessage(resource.getText(ResourceIds.backupProgressMessage));
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.show();
    }

}
