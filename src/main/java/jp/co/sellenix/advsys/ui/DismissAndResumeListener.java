/*
 * Choice-dialog button handler that dismisses the dialog, calls AppState.setUiState(false), and
 * only then clears waitingForUi on the task reached through its ShowChoiceDialogTask.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

/**
 * ダイアログを閉じて処理を再開するリスナー
 */
final class DismissAndResumeListener implements DialogInterface.OnClickListener {
	DismissAndResumeListener(final ShowChoiceDialogTask owner) {
		this.owner = owner;
	}

	/**
	 * 選択肢ダイアログのボタンがクリックされたときに呼び出される。
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じる
		dialog.dismiss();

		/*
		 * 画面操作の復活
		 */
		AppState.setUiState(false);

		// 次の処理を開始する。
		owner.task.waitingForUi = false;
	}

	final ShowChoiceDialogTask owner;
}
