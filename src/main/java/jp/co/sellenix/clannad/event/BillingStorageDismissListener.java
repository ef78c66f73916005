/*
 * Clears BillingPage.purchasing and the shared exitDialog slot when the storage dialog closes,
 * whichever button was pressed; it posts no message.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingStorageDismissListener implements DialogInterface.OnDismissListener
{
	final BillingStorageDialogTask owner;
	
  BillingStorageDismissListener(BillingStorageDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
  }
}
