/*
 * OK needs no action: the button closes the dialog, and MessageDismissListener handles the rest.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class MessageOkListener
  implements DialogInterface.OnClickListener
{
  final MessageDialog owner;
  MessageOkListener(MessageDialog messageDialog) {
    owner = messageDialog;
}

  public final void onClick(DialogInterface dialog, int which) {
 }
}
