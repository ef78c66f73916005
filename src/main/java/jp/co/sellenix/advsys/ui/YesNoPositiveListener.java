/*
 * "Yes" button of the continue dialog: it dismisses, resets UI state, sets startupChecked to true,
 * and only then clears waitingForUi, so the task resumes with the flag in place.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class YesNoPositiveListener implements
		DialogInterface.OnClickListener {
	YesNoPositiveListener(final YesNoDialogRunnable yndr) {
		super();

		owner = yndr;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じる
		dialog.dismiss();
		// 画面制御
		AppState.setUiState(false);
		owner.owner.startupChecked = true;
		// 次のスレッドに処理を続行する。
		owner.owner.waitingForUi = false;
	}

	final YesNoDialogRunnable owner;
}
