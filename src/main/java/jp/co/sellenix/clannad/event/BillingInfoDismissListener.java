/*
 * When the billing notice closes, resets BillingPage.purchasing and the shared exitDialog slot,
 * then posts empty message 99 through AppState.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class BillingInfoDismissListener implements DialogInterface.OnDismissListener
{
	final BillingInfoDialogTask owner;
	
  BillingInfoDismissListener(BillingInfoDialogTask parent) {
	  this.owner = parent;
  }

  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
    AppState.postEmptyMessage(99);
  }
}
