/*
 * Cancel needs no action of its own. The dialog still closes, and MessageDismissListener then
 * marks the download cancelled and finishes.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class MessageCancelListener
  implements DialogInterface.OnCancelListener
{
  final MessageDialog owner;
  MessageCancelListener(MessageDialog messageDialog) {
    owner = messageDialog;
  }

  public final void onCancel(DialogInterface dialog) {
  }
}
