/*
 * Cancel hook for the abort dialog; it does nothing, and AbortConfirmTask builds that dialog
 * non-cancelable anyway.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class AbortCancelListener
  implements DialogInterface.OnCancelListener
{
  final AbortConfirmTask outer;

  AbortCancelListener(AbortConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onCancel(DialogInterface dialog) {
  }
}
