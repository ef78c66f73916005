/*
 * Cancel button of the retry dialog: it resets UI state, dismisses, sets downloadStarted to false,
 * and only then clears waitingForUi, so the task resumes with the choice recorded.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class RetryNoListener implements
		DialogInterface.OnClickListener {

	RetryNoListener(final RetryDialogRunnable rdr) {
		super();

		owner = rdr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppState.setUiState(false);
		dialog.dismiss();
		owner.owner.downloadStarted = false;
		// 次のスレッドに処理を続行する。
		owner.owner.waitingForUi = false;
	}

	final RetryDialogRunnable owner;
}
