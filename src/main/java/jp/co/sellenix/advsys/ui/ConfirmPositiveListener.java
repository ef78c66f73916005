/*
 * "Yes" handler of the resume dialog: it dismisses the dialog, which fires the dismiss listener
 * that resumes the task, then resets UI state, leaving the suspend data in place.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class ConfirmPositiveListener implements
		DialogInterface.OnClickListener {

	ConfirmPositiveListener(final ConfirmDialogRunnable cdr) {
		super();
		
		owner = cdr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 画面解除
		dialog.dismiss();
		AppState.setUiState(false);
	}
	
	final ConfirmDialogRunnable owner;
}
