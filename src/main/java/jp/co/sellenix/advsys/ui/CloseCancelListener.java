/*
 * Cancel handler for dialogs whose cancel should simply close them: onCancel dismisses the dialog
 * and changes no other state.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class CloseCancelListener implements
		DialogInterface.OnCancelListener {
	CloseCancelListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// ダイアログを閉じる。
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
