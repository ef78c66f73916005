/*
 * Cancel hook for the confirmation dialog; it is empty, and ExitConfirmTask builds that dialog
 * non-cancelable, so the back key cannot fire it.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class ExitCancelListener
  implements DialogInterface.OnCancelListener
{
  final ExitConfirmTask outer;

  ExitCancelListener(ExitConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onCancel(DialogInterface dialog) {
  }
}
