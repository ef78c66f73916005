/*
 * Opens the help page when the user confirms in the browser dialog, by starting a view intent for
 * BillingFlow.helpUrl from the current activity.
 */
package jp.co.sellenix.clannad.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.sellenix.androidlib.AppState;

final class OpenBrowserConfirmListener implements DialogInterface.OnClickListener {
	final OpenBrowserClickListener owner;

	OpenBrowserConfirmListener(OpenBrowserClickListener listener) {
		super();
		this.owner = listener;
	}

	@Override
	public final void onClick(DialogInterface itfce, int which) {
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(BillingFlow.helpUrl));
		AppState.activity.startActivity(viewIntent);
	}
}
