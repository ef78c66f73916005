/*
 * On OK in the error dialog, releases the worker before finishing the activity, so the worker is
 * not left waiting.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

final class ErrorOkListener
  implements DialogInterface.OnClickListener
{
  final DownloadErrorDialog owner;
  ErrorOkListener(DownloadErrorDialog errorDialog) {
    owner = errorDialog;
  }
  public final void onClick(DialogInterface dialog, int which) {
    owner.owner.stopWaiting();
    owner.owner.activity.finish();
  }
}
