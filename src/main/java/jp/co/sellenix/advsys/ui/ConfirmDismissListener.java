/*
 * Dismiss handler for the resume dialog that clears waitingForUi on the task that owns the
 * runnable, so the task carries on whichever button closed the dialog.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ConfirmDismissListener implements
		DialogInterface.OnDismissListener {
	ConfirmDismissListener(final ConfirmDialogRunnable cdr) {
		super();
		
		owner = cdr;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// 次のスレッドに処理を続行する。
		owner.owner.waitingForUi = false;
	}
	
	final ConfirmDialogRunnable owner;
}
