package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class MessageDismissListener
  implements DialogInterface.OnDismissListener
{
  final MessageDialog owner;
  MessageDismissListener(MessageDialog messageDialog) {
    this.owner = messageDialog;
  }

  public final void onDismiss(DialogInterface dialog) {
    // Runs for every close of the message dialog. It marks the download cancelled, releases the
    // worker and finishes the activity.
    owner.owner.cancelled = true;
    this.owner.owner.stopWaiting();
    owner.owner.activity.finish();
  }
}
