/*
 * Positive button of the download notice: sets BillingPage.purchaseResult to true; the dialog then
 * closes and its dismiss listener does the cleanup.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingDownloadOkListener implements DialogInterface.OnClickListener
{
	final BillingDownloadDialogTask owner;
	
  BillingDownloadOkListener(BillingDownloadDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = true;
  }
}
