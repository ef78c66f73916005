/*
 * Dismiss handler of the flag dialog that clears waitingForUi on the owning task, whichever of
 * yes, no or cancel closed the dialog.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SetFlagDismissListener implements
		DialogInterface.OnDismissListener {
	SetFlagDismissListener(final SetFlagDialogRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// 次のスレッドに処理を続行させる。
		owner.owner.waitingForUi = false;
	}
	
	final SetFlagDialogRunnable owner;
}
