/*
 * "No" button of the flag dialog that sets hasLocalData to false on the owning task; the dialog
 * then closes on its own.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SetFlagFalseListener implements
		DialogInterface.OnClickListener {
	SetFlagFalseListener(final SetFlagDialogRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.hasLocalData = false;
	}
	
	final SetFlagDialogRunnable owner;
}
