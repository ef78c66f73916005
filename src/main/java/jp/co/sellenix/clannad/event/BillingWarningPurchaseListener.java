/*
 * Positive button of the warning dialog: sets purchaseResult true, so the dismiss listener leaves
 * the menu, sound and drawing as they are.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingWarningPurchaseListener implements DialogInterface.OnClickListener
{
	final BillingWarningDialogTask owner;
	
  BillingWarningPurchaseListener(BillingWarningDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = true;
  }
}
