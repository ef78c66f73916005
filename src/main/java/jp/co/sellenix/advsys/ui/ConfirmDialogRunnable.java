/*
 * Runnable that builds and shows a non-cancelable yes/no dialog from the resumeTitle and
 * resumeMessage texts. The button listeners act on the choice, and the dismiss listener clears the
 * owning task's waitingForUi. It uses AppState.activity as the dialog context, so it has to run on
 * that activity's UI thread.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ConfirmDialogRunnable implements Runnable {

	ConfirmDialogRunnable(final AdvSysTask owner) {
		super();

		this.owner = owner;
	}

	@Override
	public final void run() {
		Resources resources = AppState.appContext
				.getResources();

		// 確認ダイアログを表示
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				AppState.activity);
		dialogBuilder.setTitle(resources.getText(ResourceIds.resumeTitle)
				.toString());
		dialogBuilder.setMessage(resources.getText(ResourceIds.resumeMessage)
				.toString());
		dialogBuilder.setPositiveButton("はい",
				new ConfirmPositiveListener(this));
		dialogBuilder.setNegativeButton("いいえ",
				new ConfirmNegativeListener(this));
		// Not cancelable, so the dialog ends only through one of its two buttons, and either way
		// the dismiss listener resumes the task.
		dialogBuilder.setCancelable(false);
		AlertDialog ad = dialogBuilder.create();
		ad.setOnDismissListener(new ConfirmDismissListener(this));
		ad.show();
	}
	
	final AdvSysTask owner;
}
