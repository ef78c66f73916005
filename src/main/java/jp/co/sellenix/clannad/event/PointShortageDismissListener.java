/*
 * Clears BillingPage.browserDialog when the point-shortage dialog closes by either button, so the
 * field does not keep a reference to the closed dialog.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class PointShortageDismissListener implements DialogInterface.OnDismissListener
{
  final PointShortageButtonListener owner;
  
  PointShortageDismissListener(PointShortageButtonListener parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    BillingPage.browserDialog = null;
  }
}
