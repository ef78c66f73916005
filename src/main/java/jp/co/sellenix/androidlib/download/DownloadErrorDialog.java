package jp.co.sellenix.androidlib.download;

/**
 * OK and cancel end the activity. The retry button only releases the worker, so the activity stays
 * open.
 */
final class DownloadErrorDialog implements Runnable {
  final FileDownloader2 owner;
  DownloadErrorDialog(FileDownloader2 owner) {
    this.owner = owner;
  }
  public final void run() {
    if (owner.activity != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
      builder.setTitle("ダウンロードエラー");
      String message = "ダウンロードに失敗しました。\n" + "通信状態、ネットワーク接続の設定をご確認く" + "ださい。\n";
      
      builder.setMessage(message);
      builder.setPositiveButton("OK", new ErrorOkListener(this));
      builder.setMessage(message);
      builder.setNeutralButton("再ダウンロード", new ErrorRetryListener(this));
      builder.setOnCancelListener(new ErrorCancelListener(this));
      owner.dialog = builder.create();
      owner.dialog.show();
    }
  }
}
