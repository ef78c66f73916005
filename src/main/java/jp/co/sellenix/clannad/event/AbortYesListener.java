/*
 * Abort button of the abort dialog: records a positive answer, which BillingPage reads once the
 * dismiss listener clears purchasing.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class AbortYesListener
  implements DialogInterface.OnClickListener
{
  final AbortConfirmTask outer;

  AbortYesListener(AbortConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    BillingPage.purchaseResult = true;
  }
}
