/*
 * Turns a cancel of the download-complete dialog, such as the back key, into a plain dismiss of
 * that dialog.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class CompleteCancelListener
  implements DialogInterface.OnCancelListener
{
  final CompleteDialog owner;
  CompleteCancelListener(CompleteDialog completeDialog) {
    owner = completeDialog;
  }

  public final void onCancel(DialogInterface dialog) {
    // After this dismiss, CompleteDismissListener releases the worker.
    dialog.dismiss();
  }
}
