/*
 * Cancel handler for the NG dialog of ErrorDialogHandler; dismissing the dialog there fires
 * ErrorDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ErrorCancelListener implements
		DialogInterface.OnCancelListener {
	ErrorCancelListener(final ErrorDialogHandler owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
	
	final ErrorDialogHandler owner;
}
