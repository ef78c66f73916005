package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class ErrorRetryListener
  implements DialogInterface.OnClickListener
{
  final DownloadErrorDialog owner;
  ErrorRetryListener(DownloadErrorDialog errorDialog) {
    owner = errorDialog;
  }
  public final void onClick(DialogInterface dialog, int which) {
    // The activity stays open here. cancelled is set before the worker is released.
    owner.owner.cancelled = true;
    owner.owner.stopWaiting();
  }
}
