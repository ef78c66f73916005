/*
 * Runnable that shows the menu through AdvActivity and then puts a non-cancelable billing-start
 * notice into BillingPage.exitDialog. Its button listener does nothing, so closing the notice only
 * triggers BillingStartDismissListener, which clears the purchasing flag and the dialog slot.
 */
package jp.co.sellenix.clannad.event;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.clannad.R;

final class BillingStartDialogTask
  implements Runnable
{
	/**
	 * The page that created this task; run does not read it.
	 */
	final BillingPage owner;
	
	BillingStartDialogTask(BillingPage parent) {
		this.owner = parent;
	}

	/**
	 * Calls showMenu on the activity first, then replaces any open dialog with the
	 * billing-start notice.
	 */
	@Override
	public final void run()
  {
    ((AdvActivity)AppState.activity).showMenu();
    if (BillingPage.exitDialog != null) {
      BillingPage.exitDialog.dismiss();
    }
    BillingPage.exitDialog = null;
    
    BillingPage.exitDialog = new AlertDialog.Builder(AppState.activity).setMessage(AppState.appContext.getResources().getText(R.string.in_game_billing_start)).setCancelable(false).setPositiveButton("了解", new BillingStartOkListener(this)).create();
    
    BillingPage.exitDialog.setOnDismissListener(new BillingStartDismissListener(this));
    BillingPage.exitDialog.show();
  }
}
