/*
 * "No" handler of the resume dialog: it calls AppState.setUiState(false), deletes the stored
 * suspend data, resets the suspend slot, and only then dismisses, which fires
 * ConfirmDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.AppState;

final class ConfirmNegativeListener implements
		DialogInterface.OnClickListener {
	ConfirmNegativeListener(final ConfirmDialogRunnable cdr) {
		super();
		
		owner = cdr;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppState.setUiState(false);

		// セーブデータを削除
		SaveDataManager.deleteSuspendData();
		// サスペンドデータの状態をリセット
		SaveDataManager.clearSuspendSlot();

		dialog.dismiss();
	}

	final ConfirmDialogRunnable owner;
}
