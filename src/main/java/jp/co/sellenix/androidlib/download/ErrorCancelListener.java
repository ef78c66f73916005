/*
 * Treats cancelling the error dialog like OK: releases the waiting worker, then finishes the
 * downloader's activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class ErrorCancelListener
  implements DialogInterface.OnCancelListener
{
  final DownloadErrorDialog owner;
  ErrorCancelListener(DownloadErrorDialog errorDialog) {
    owner = errorDialog;
  }
  public final void onCancel(DialogInterface dialog) {
    owner.owner.stopWaiting();
    owner.owner.activity.finish();
  }
}
