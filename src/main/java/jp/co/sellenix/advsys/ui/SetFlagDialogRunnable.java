/*
 * Runnable that shows a cancelable yes/no dialog from flagTitle and flagMessage. "Yes" sets the
 * owning task's hasLocalData to true, while "no" or a cancel sets it to false. The dismiss
 * listener then clears waitingForUi.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class SetFlagDialogRunnable implements Runnable {
	SetFlagDialogRunnable(final AdvSysTask owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * 選択肢ダイアログを生成、表示する。
	 */
	@Override
	public final void run() {
		Resources resources = AppState.appContext
				.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AppState.activity);
		builder.setTitle(resources.getText(ResourceIds.flagTitle))
				.setMessage(resources.getText(ResourceIds.flagMessage))
				.setCancelable(true)
				.setPositiveButton("はい",
						new SetFlagTrueListener(this))
				.setNegativeButton("いいえ",
						new SetFlagFalseListener(this))
				.setOnCancelListener(
						new SetFlagCancelListener(this));
		AlertDialog ad = builder.create();
		ad.setOnDismissListener(new SetFlagDismissListener(this));
		ad.show();
	}
	
	final AdvSysTask owner;
}
