/*
 * Cancel handler for the OkDialogRunnable notice; dismissing the dialog here lets
 * OkDismissListener resume the task.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class OkCancelListener implements DialogInterface.OnCancelListener {
	OkCancelListener(final OkDialogRunnable owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// ダイアログを閉じる。
		dialog.dismiss();
	}
	
	final OkDialogRunnable owner;
}
