/*
 * Warns on the UI thread that the chosen folder lacks space, closing any progress dialog first;
 * the required and free byte counts come from BackupTask and are shown in kilobytes.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

/**
 * サイズ不足の警告ダイアログを表示する.
 */
final class ShowSizeWarningRunnable implements Runnable {
    /** 親オブジェクト */
    final BackupTask owner;
    /** 必要なサイズ(バイト単位) */
    private final long requiredBytes;
    /** 空きサイズ(バイト単位) */
    private final long freeBytes;

    /**
     * @param parent 親オブジェクト
     * @param required 必要なサイズ(バイト単位)
     * @param free 空きサイズ(バイト単位)
     */
    ShowSizeWarningRunnable(final BackupTask parent, final long required, final long free) {
        owner = parent;
        requiredBytes = required;
        freeBytes = free;
    }

    /**
     * UIスレッドにて実行
     */
    @Override
    public final void run() {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        Resources resource = AppState.appContext.getResources();
        // Every xxx in the resource text becomes the required size and every yyy the free size, in
        // whole KB by integer division, e.g. 60240 and 40000 bytes become 58 and 39.
        String msg =
            resource.getText(ResourceIds.notEnoughSpaceMessage).toString()
                .replace("xxx", Long.toString(requiredBytes / 1024))
                .replace("yyy", Long.toString(freeBytes / 1024));
        AlertDialog dialog =
            new AlertDialog.Builder(AppState.activity)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("了解",
                        new SizeWarningOkListener(this))
                .create();
        // Closing the dialog releases the worker, which then ends the pass without writing a zip.
        dialog.setOnDismissListener(new SizeWarningDismissListener(this));
        dialog.show();
    }
}
