/*
 * Runnable that swaps the shared BillingPage.exitDialog for a non-cancelable notice built from the
 * in_game_billing string. Its one button goes to BillingInfoOkListener and its dismissal to
 * BillingInfoDismissListener.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingInfoDialogTask
  implements Runnable
{
	final BillingPage owner;
	
  BillingInfoDialogTask(BillingPage parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void run()
  {
    // Closing and clearing the previous dialog first keeps a single billing dialog on screen.
    if (BillingPage.exitDialog != null)
    {
      BillingPage.exitDialog.dismiss();
      BillingPage.exitDialog = null;
    }
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity).setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing)).setCancelable(false).setPositiveButton("了解", new BillingInfoOkListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingInfoDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
