/*
 * Choice-dialog button that ends the app: it resets UI state, dismisses the dialog, then finishes
 * AppState.activity, without clearing any task's waitingForUi.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
	ExitAppClickListener(final ShowChoiceDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 画面固定解除
		AppState.setUiState(false);
		//後始末
		dialog.dismiss();
		// 終了
		AppState.activity.finish();
	}

	final ShowChoiceDialogTask owner;
}
