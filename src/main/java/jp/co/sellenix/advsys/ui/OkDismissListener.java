/*
 * Dismiss handler that clears waitingForUi on the task owning the notice runnable, so the task
 * continues after either OK or a cancel.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class OkDismissListener implements
		DialogInterface.OnDismissListener {
	OkDismissListener(final OkDialogRunnable owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// 現在実行中のスレッドを進行させる。
		owner.owner.waitingForUi = false;
	}
	
	final OkDialogRunnable owner;
}
