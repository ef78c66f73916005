/*
 * Runs when the warning dialog closes. When purchaseResult is false, it hides the menu if the
 * page's content view is visible, and it re-enables sound effects and requests a redraw if a game
 * machine exists. Purchasing and the dialog slot are reset for either outcome.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;

final class BillingWarningDismissListener implements DialogInterface.OnDismissListener
{
	final BillingWarningDialogTask owner;
	
  BillingWarningDismissListener(BillingWarningDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    if (!BillingPage.purchaseResult)
    {
      if ((this.owner.owner.contentView != null) && (this.owner.owner.contentView.getVisibility() == 0)) {
        ((AdvActivity)AppState.activity).hideMenu();
      }
      AdvMachine machine = this.owner.owner.getGame();
      if (machine != null)
      {
        machine.getSoundState().setSeEnabled(true);
        machine.requestRedraw();
      }
    }
    BillingPage.purchasing = false;
    BillingPage.exitDialog = null;
  }
}
