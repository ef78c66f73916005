/*
 * Asks on the UI thread whether the existing zip of the same name may be overwritten; the buttons
 * record the answer in the task and closing the dialog releases the worker.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

/**
 * 存在しているセーブファイルを上書きしてもいいという確認をするダイアログを表示する.
 */
final class ShowOverwriteRunnable implements Runnable {
    /** 親オブジェクト */
    final BackupTask owner;

    /**
     * @param parent 親オブジェクト
     */
    ShowOverwriteRunnable(final BackupTask parent) {
        owner = parent;
    }

    /**
     * UIスレッドにて実行
     */
    @Override
    public final void run() {
        Resources resource = AppState.appContext.getResources();
        // Cancelable, so back closes it with no button pressed and userConfirmed stays false,
        // which the worker treats as a no.
        AlertDialog dialog = new AlertDialog.Builder(AppState.activity)
                .setMessage(resource.getText(ResourceIds.overwriteConfirmMessage))
                .setCancelable(true)
                .setPositiveButton("はい",
                        new OverwriteYesListener(this))
                .setNegativeButton("いいえ",
                        new OverwriteNoListener(this))
                .create();
        dialog.setOnDismissListener(new OverwriteDismissListener(this));
        dialog.show();
    }
}
