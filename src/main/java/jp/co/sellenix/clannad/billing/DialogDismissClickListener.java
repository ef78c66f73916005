/*
 * Click handler that dismisses the clicked dialog, skipping the call when the dialog argument is
 * null.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final BillingFlow owner;
	
	DialogDismissClickListener(BillingFlow owner) {this.owner = owner;}
	
	@Override
	public final void onClick (DialogInterface dialog, int i) {
		if (dialog != null) {
		    dialog.dismiss();
		}
	}
}
