/*
 * Runs when the confirmation dialog closes by either button: clears purchasing, which ends the
 * wait in BillingPage case 5, and frees the exitDialog slot.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class ExitDismissListener
  implements DialogInterface.OnDismissListener
{
  final ExitConfirmTask outer;

  ExitDismissListener(ExitConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onDismiss(DialogInterface dialog) {
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
  }
}
