/*
 * Runnable that replaces BillingPage.exitDialog with a non-cancelable network-error dialog
 * offering two choices. The positive button sets purchaseResult true and the negative sets it
 * false. BillingNetworkDismissListener acts on that value once the dialog closes.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingNetworkErrorDialogTask
  implements Runnable
{
	final BillingPage owner;
	
  BillingNetworkErrorDialogTask(BillingPage parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void run()
  {
    // Any previous billing dialog is dismissed first so that only one occupies the shared slot.
    if (BillingPage.exitDialog != null)
    {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity).setMessage((String)AppState.appContext.getResources().getText(R.string.in_game_billing_network_error)).setCancelable(false).setPositiveButton("リトライ", new BillingNetworkRetryListener(this)).setNegativeButton("１画面前へ戻る", new BillingNetworkBackListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingNetworkDismissListener(this));
    
    BillingPage.exitDialog.show();
  }
}
