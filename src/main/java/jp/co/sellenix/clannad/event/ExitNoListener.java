/*
 * No button: records a negative answer; case 5 then returns to state 0 once the dismiss listener
 * clears purchasing.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class ExitNoListener
  implements DialogInterface.OnClickListener
{
  final ExitConfirmTask outer;

  ExitNoListener(ExitConfirmTask task)
  {
    this.outer = task;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    BillingPage.purchaseResult = false;
  }
}
