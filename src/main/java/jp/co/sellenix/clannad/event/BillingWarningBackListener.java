/*
 * Negative button of the warning dialog: sets purchaseResult false, which tells
 * BillingWarningDismissListener to hide the menu and resume sound effects and drawing.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingWarningBackListener implements DialogInterface.OnClickListener
{
	final BillingWarningDialogTask owner;
	
  BillingWarningBackListener(BillingWarningDialogTask parent) {
	  this.owner = parent;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int whichButton)
  {
    BillingPage.purchaseResult = false;
  }
}
