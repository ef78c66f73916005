/*
 * Closes the browser confirmation dialog when its negative button is pressed, and does nothing if
 * no dialog interface is passed.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;

final class OpenBrowserCancelListener implements DialogInterface.OnClickListener {
	final OpenBrowserClickListener owner;

	OpenBrowserCancelListener(OpenBrowserClickListener listener) {
		super();
		this.owner = listener;
	}

	@Override
	public final void onClick(DialogInterface itfce, int which) {
		if (itfce != null) {
			itfce.dismiss();
		}
	}
}
