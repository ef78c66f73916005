/*
 * Shows a single-choice dialog of download options on the owner's activity, with a title that
 * reports free storage in megabytes. Picking an item goes to DownloadListItemClickListener; the
 * back button and cancel go to the dismiss listeners.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

final class DownloadListRunnable implements Runnable {
    final FileDownloader2 owner;

    DownloadListRunnable(FileDownloader2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this.owner.activity);
            // "xxxMB" is replaced by the current free storage space
            b.setTitle("プレイ用データのダウンロードを行います。\nダウンロード方法を選択して下さい。\n現在の端末のデータ保存領域空き容量：xxxMB空いています。"
                    .replace("xxxMB", FileDownloader.toMegabytes(FileDownloader.getAvailableSpace()) + "MB"));
            FileDownloader manager = this.owner.manager;
            CharSequence[] items = FileDownloader.getDownloadSizeLabels();
            // With null or empty labels, nothing is shown and owner.dialog is left as it was.
            if (items != null && items.length != 0) {
                // A checked index of -1 means that no item starts selected.
                b.setSingleChoiceItems(items, -1, new DownloadListItemClickListener(this, items));
                b.setNeutralButton("戻る", new DismissOkListener(this));
                b.setOnCancelListener(new DismissCancelListener(this));
                this.owner.dialog = b.create();
                this.owner.dialog.show();
            }
        }
    }
}
