/*
 * Shows a dialog whose title and text come from the activity's resources. Its OK and cancel
 * handlers are empty, so the dismiss listener does all the work.
 */
package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.androidlib.ResourceIds;

final class MessageDialog implements Runnable {
  final FileDownloader2 owner;
 
  MessageDialog(FileDownloader2 owner) {
    this.owner = owner;
}
  
  public final void run() {
    // With no activity no dialog is shown, so the download is neither cancelled nor finished here.
    if (owner.activity != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
      builder.setTitle(owner.activity.getText(ResourceIds.messageTitle));
      builder.setMessage((String)owner.activity.getText(ResourceIds.messageText));
      builder.setPositiveButton("OK", new MessageOkListener(this));
      builder.setOnCancelListener(new MessageCancelListener(this));
      owner.dialog = builder.create();
      owner.dialog.setOnDismissListener(new MessageDismissListener(this));
      owner.dialog.show();
    }
  }
}
