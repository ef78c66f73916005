package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class CompleteDismissListener
  implements DialogInterface.OnDismissListener
{
  final CompleteDialog owner;
  CompleteDismissListener(CompleteDialog completeDialog) {
    this.owner = completeDialog;
  }

  public final void onDismiss(DialogInterface dialog) {
    // Only the worker is released. Unlike the other final dialogs, the activity is not finished.
    owner.owner.stopWaiting();
  }
}
