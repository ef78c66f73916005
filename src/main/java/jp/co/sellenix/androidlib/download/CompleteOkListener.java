/*
 * OK does nothing itself: the button closes the dialog, and the dismiss listener then releases the
 * worker.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class CompleteOkListener
  implements DialogInterface.OnClickListener
{
  final CompleteDialog owner;
  CompleteOkListener(CompleteDialog completeDialog) {
    owner = completeDialog;
  }

  public final void onClick(DialogInterface dialog, int which) {
  }
}
