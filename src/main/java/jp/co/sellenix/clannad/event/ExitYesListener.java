/*
 * Yes button: records a positive answer; case 5 then moves to state 11 once the dismiss listener
 * clears purchasing.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class ExitYesListener
  implements DialogInterface.OnClickListener
{
  final ExitConfirmTask outer;

  ExitYesListener(ExitConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    BillingPage.purchaseResult = true;
  }
}
