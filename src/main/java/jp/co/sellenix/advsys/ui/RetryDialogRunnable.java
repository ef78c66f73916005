/*
 * Runnable that shows a non-cancelable retry dialog from confirmTitle and retryMessage.
 * RetryYesListener and RetryNoListener record the choice in the owning task's downloadStarted and
 * then clear waitingForUi.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class RetryDialogRunnable implements Runnable {
	@Override
	public final void run() {
		Resources resources = AppState.appContext.getResources();
		// リトライ確認ダイアログを表示
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				AppState.activity);
		dialogBuilder.setTitle(
				resources.getText(ResourceIds.confirmTitle).toString());
		dialogBuilder.setMessage(resources.getText(ResourceIds.retryMessage)
				.toString());
		dialogBuilder.setPositiveButton(
				"リトライ", new RetryYesListener(this));
		dialogBuilder.setNegativeButton(
				"キャンセル", new RetryNoListener(this));
		// Not cancelable, so only the two buttons can end the dialog, and each one sets
		// downloadStarted before the task resumes.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
		// Both button listeners call setUiState(false), which undoes this call.
		AppState.setUiState(true);
	}

	/**
	 * コンストラクタ
	 */
	RetryDialogRunnable(final AdvSysTask owner) {
		super();

		this.owner = owner;
	}

	final AdvSysTask owner;
}
