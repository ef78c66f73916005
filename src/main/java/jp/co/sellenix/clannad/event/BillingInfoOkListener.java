/*
 * Positive button of the billing notice: records acceptance in BillingPage.purchaseResult; the
 * dismiss listener does the cleanup after the dialog closes.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingInfoOkListener implements DialogInterface.OnClickListener
{
	final BillingInfoDialogTask owner;
	
  BillingInfoOkListener(BillingInfoDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = true;
  }
}
