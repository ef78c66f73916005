/*
 * Positive-button handler for the billing-start notice that does nothing; pressing the button only
 * closes the dialog and leaves purchaseResult unchanged.
 */
package jp.co.sellenix.clannad.event;

import android.content.DialogInterface;

final class BillingStartOkListener implements DialogInterface.OnClickListener
{
	final BillingStartDialogTask owner;
	
	BillingStartOkListener(BillingStartDialogTask parent) {
		this.owner = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {}
	
}
