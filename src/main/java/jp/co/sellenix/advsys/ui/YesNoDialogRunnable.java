/*
 * Runnable that shows a non-cancelable confirm dialog from confirmTitle and continueMessage. "Yes"
 * sets the owning task's startupChecked and resumes the task. "No" clears startupChecked, resumes
 * the task and finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class YesNoDialogRunnable implements Runnable {
	/**
	 * コンストラクタ
	 */
	YesNoDialogRunnable(final AdvSysTask owner) {
		super();

		this.owner = owner;
	}

	@Override
	public final void run() {
		Resources resources = AppState.appContext
				.getResources();
		// 確認ダイアログを作成、表示。
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				AppState.activity);
		dialogBuilder.setTitle(
				resources.getText(ResourceIds.confirmTitle).toString());
		dialogBuilder.setMessage(resources.getText(ResourceIds.continueMessage)
				.toString());
		dialogBuilder.setPositiveButton("はい",
				new YesNoPositiveListener(this));
		dialogBuilder.setNegativeButton("いいえ",
				new YesNoNegativeListener(this));
		// No dismiss or cancel listener is set, so the task is resumed only from the two button
		// listeners.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	final AdvSysTask owner;
}
