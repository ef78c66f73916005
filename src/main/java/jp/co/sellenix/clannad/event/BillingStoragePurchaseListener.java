/*
 * Positive button of the storage dialog: sets BillingPage.purchaseResult to true before the dialog
 * closes and its dismiss listener resets the purchasing flag.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingStoragePurchaseListener implements DialogInterface.OnClickListener
{
	final BillingStorageDialogTask owner;
	
  BillingStoragePurchaseListener(BillingStorageDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = true;
  }
}
