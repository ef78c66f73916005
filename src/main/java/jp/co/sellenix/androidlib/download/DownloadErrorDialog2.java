/*
 * Runnable posted to the manager's handler that shows a download-failure notice asking the user to
 * check the connection. Its exit button finishes the activity, and its retry button restarts the
 * list or file request depending on reinstall.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class DownloadErrorDialog2 implements Runnable {
    final FileDownloader2 owner;

    DownloadErrorDialog2(FileDownloader2 fileDownloader2) {
        this.owner = fileDownloader2;
    }

    public final void run() {
        // Nothing is shown when activity is null.
        if (this.owner.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
            builder.setTitle("ダウンロードエラー");
            builder.setMessage("ダウンロードに失敗しました。\n通信状態、ネットワーク接続の設定をご確認ください。\n");
            builder.setNegativeButton("終了", new DownloadErrorExitListener(this));
            builder.setPositiveButton("再ダウンロード", new DownloadErrorRetryListener(this));
            builder.setOnCancelListener(new DownloadErrorCancelListener(this));
            this.owner.dialog = builder.create();
            this.owner.dialog.show();
        }
    }
}
