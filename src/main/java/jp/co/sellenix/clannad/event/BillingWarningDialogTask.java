/*
 * Runnable that replaces BillingPage.exitDialog with a non-cancelable warning dialog built from
 * in_game_billing_warning. The positive button sets purchaseResult true and the negative sets it
 * false. BillingWarningDismissListener reads that value after the dialog closes.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingWarningDialogTask
  implements Runnable
{
	final BillingPage owner;
	
  BillingWarningDialogTask(BillingPage parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void run()
  {
    // Closing an open dialog first keeps just one in the shared slot.
    if (BillingPage.exitDialog != null)
    {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity).setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing_warning)).setCancelable(false).setPositiveButton("購入画面に進む", new BillingWarningPurchaseListener(this)).setNegativeButton("１画面前へ戻る", new BillingWarningBackListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingWarningDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
