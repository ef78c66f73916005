/*
 * Runs when the abort dialog closes by either button: clears purchasing so the BillingPage loop
 * stops waiting, and frees the exitDialog slot.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class AbortDismissListener
  implements DialogInterface.OnDismissListener
{
  final AbortConfirmTask outer;

  AbortDismissListener(AbortConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onDismiss(DialogInterface dialog) {
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
  }
}
