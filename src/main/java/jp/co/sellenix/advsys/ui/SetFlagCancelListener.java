/*
 * Cancel handler of the flag dialog that treats a cancel like "no" and sets hasLocalData on the
 * owning task to false.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SetFlagCancelListener implements
		DialogInterface.OnCancelListener {

	SetFlagCancelListener(final SetFlagDialogRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.owner.hasLocalData = false;
	}

	final SetFlagDialogRunnable owner;
}
