/*
 * Negative button of the point-shortage dialog: dismisses it, which runs
 * PointShortageDismissListener and clears BillingPage.browserDialog; a null dialog is ignored.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class PointShortageCancelListener implements DialogInterface.OnClickListener
{
  final PointShortageButtonListener owner;
  
  PointShortageCancelListener(PointShortageButtonListener parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
