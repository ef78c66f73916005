/*
 * No button of the support prompt: dismisses it, which fires BrowserDialogDismissListener to clear
 * the shared slot; a null dialog is ignored.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class CloseDialogListener
  implements DialogInterface.OnClickListener
{
  final WebButtonClickListener outer;

  CloseDialogListener(WebButtonClickListener listener)
  {
    this.outer = listener;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (dialog != null)
      dialog.dismiss();
  }
}
