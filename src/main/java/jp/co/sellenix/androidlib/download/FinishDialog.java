package jp.co.sellenix.androidlib.download;

final class FinishDialog implements Runnable {
final FileDownloader2 owner;
/**
 * Stays true unless the download button was pressed. While true, closing the dialog releases the
 * worker and finishes the activity.
 */
boolean finished;

FinishDialog(FileDownloader2 owner) {
    this.owner = owner;
    this.finished = true; }

static void access$000(FinishDialog dialog) {
    dialog.finished = false;
}

public final void run() {
    // Reset on each show, so an earlier download press does not carry over.
    this.finished = true;
    if (owner.activity != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
      builder.setTitle("確認");
      builder.setMessage(owner.message);
      builder.setOnCancelListener(new FinishCancelListener(this));
      builder.setPositiveButton("ダウンロード", new FinishDownloadListener(this));
      builder.setNeutralButton("終了", new FinishNeutralListener(this));
      owner.dialog = builder.create();
      // The dismiss listener fires for every way the dialog closes, which is why the flag decides
      // what happens.
      owner.dialog.setOnDismissListener(new FinishDismissListener(this));
      owner.dialog.show();
    }
  }
}
