/*
 * Runs when the network-error dialog closes, whichever button was pressed. If purchaseResult is
 * false, it restores the game: it hides the menu when the page's content view is shown, and
 * re-enables sound effects with a redraw when a game machine exists. Purchasing and the dialog
 * slot are cleared in every case.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.AdvMachine;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.AppState;

final class BillingNetworkDismissListener implements DialogInterface.OnDismissListener
{
	final BillingNetworkErrorDialogTask owner;
	
  BillingNetworkDismissListener(BillingNetworkErrorDialogTask parent) {
	  this.owner = parent;
  }

  @Override
  public final void onDismiss(DialogInterface arg0)
  {
    if (!BillingPage.purchaseResult)
    {
      // Visibility 0 is View.VISIBLE, so the menu is hidden only while the billing content is on
      // screen.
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
