/*
 * "No" button of the continue dialog: it resets UI state, dismisses, clears waitingForUi and
 * startupChecked, then finishes AppState.activity, so the app shuts down after this choice.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class YesNoNegativeListener implements
		DialogInterface.OnClickListener {
	YesNoNegativeListener(final YesNoDialogRunnable yndr) {
		super();

		owner = yndr;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 画面制御
		AppState.setUiState(false);
		// ダイアログを閉じる
		dialog.dismiss();
		// 次のスレッドに処理を続行
		owner.owner.waitingForUi = false;
		owner.owner.startupChecked = false;

		// 終了
		AppState.activity.finish();
	}

	final YesNoDialogRunnable owner;
}
