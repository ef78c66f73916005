/*
 * Runnable posted to the manager's handler. It builds a notice on the owner's activity saying the
 * game data is damaged and must be downloaded again, and stores it in owner.dialog.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class DamagedDataDialog implements Runnable {
    final FileDownloader2 owner;

    DamagedDataDialog(FileDownloader2 fileDownloader2) {
        this.owner = fileDownloader2;
    }

    public final void run() {
        if (this.owner.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
            builder.setTitle("確認");
            builder.setMessage("ゲームデータが破損しています。\n再ダウンロードが必要です。");
            builder.setPositiveButton("OK", new DamagedDataOkListener(this));
            builder.setOnCancelListener(new DamagedDataCancelListener(this));
            this.owner.dialog = builder.create();
            // Set on the created dialog so that closing it by OK or by cancel ends in dismiss,
            // which calls stopWaiting.
            this.owner.dialog.setOnDismissListener(new DamagedDataDismissListener(this));
            this.owner.dialog.show();
        }
    }
}
