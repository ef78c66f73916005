package jp.co.sellenix.androidlib.download;

 /**
  * Tells the user the download was interrupted. Both OK and cancel mark it cancelled, release the
  * worker and finish the activity.
  */
 final class InterruptedDialog implements Runnable {
final FileDownloader2 owner;

InterruptedDialog(FileDownloader2 owner) {
    this.owner = owner;
}
public final void run() {
    if (owner.activity != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
      builder.setTitle("ダウンロード中断");
      String message = "ダウンロードが中断されました。\n" + "次回アプリ実行時にダウンロードを再開します。\n";
      
      builder.setMessage(message);
      builder.setPositiveButton("OK", new InterruptedOkListener(this));
      builder.setOnCancelListener(new InterruptedCancelListener(this));
      owner.dialog = builder.create();
      owner.dialog.show();
    }
  }
}
