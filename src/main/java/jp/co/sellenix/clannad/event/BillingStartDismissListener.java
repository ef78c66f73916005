/*
 * When the billing-start notice closes, clears BillingPage.purchasing and the shared exitDialog
 * slot; unlike the download and info dismiss listeners, it posts no message.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingStartDismissListener implements DialogInterface.OnDismissListener
{
	final BillingStartDialogTask owner;
	
	BillingStartDismissListener(BillingStartDialogTask parent) {
		this.owner = parent;
	}
	
  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
  }
}
