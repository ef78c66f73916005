/*
 * Shows the download-complete dialog on the downloader's activity, with OK, cancel and dismiss
 * handlers attached.
 */
package jp.co.sellenix.androidlib.download;

/**
 * Every close path reaches CompleteDismissListener, which releases the worker. The activity is left
 * open.
 */
final class CompleteDialog implements Runnable {
  final FileDownloader2 owner;
  CompleteDialog(FileDownloader2 downloader) {
    owner = downloader;
  }
  public final void run() {
    // With no activity nothing is shown, so no listener runs and the worker is not released here.
    if (owner.activity != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
      builder.setTitle("確認");
      builder.setMessage("ダウンロードが正常に終了しました。\n");
      builder.setPositiveButton("OK", new CompleteOkListener(this));
      builder.setOnCancelListener(new CompleteCancelListener(this));
      owner.dialog = builder.create();
      owner.dialog.setOnDismissListener(new CompleteDismissListener(this));
      owner.dialog.show();
    }
  }
}
