/*
 * Clears the shared pointsDialog reference when the browser confirmation dialog closes, so the
 * next web-button click starts from an empty field.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class OpenBrowserDismissListener implements DialogInterface.OnDismissListener {
	final OpenBrowserClickListener owner;

	OpenBrowserDismissListener(OpenBrowserClickListener listener) {
		super();
		this.owner = listener;
	}

	@Override
	public final void onDismiss(DialogInterface itfce) {
		BillingFlow.pointsDialog = null;
	}
}
