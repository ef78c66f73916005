/*
 * Positive button of the network-error dialog: sets purchaseResult true, so the dismiss listener
 * skips restoring the menu, sound and drawing.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingNetworkRetryListener implements DialogInterface.OnClickListener
{
	final BillingNetworkErrorDialogTask owner;
	
  BillingNetworkRetryListener(BillingNetworkErrorDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = true;
  }
}
