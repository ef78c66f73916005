/*
 * Retry button of the retry dialog: it dismisses, resets UI state, sets downloadStarted to true,
 * and clears waitingForUi last so the resumed task reads the new flag.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class RetryYesListener implements
		DialogInterface.OnClickListener {
	RetryYesListener(final RetryDialogRunnable rdr) {
		super();

		owner = rdr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じる
		dialog.dismiss();
		// 画面制御
		AppState.setUiState(false);

		owner.owner.downloadStarted = true;
		// 次のスレッドに処理を続行
		owner.owner.waitingForUi = false;
	}

	final RetryDialogRunnable owner;
}
