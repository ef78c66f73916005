/*
 * Runnable that shows a cancelable notice dialog from noticeTitle and noticeMessage. Its OK,
 * cancel and dismiss listeners all point back to it, so the owning task's waitingForUi is cleared
 * however the dialog closes.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class OkDialogRunnable implements Runnable {
	OkDialogRunnable(final AdvSysTask owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * ダイアログを表示する。
	 */
	@Override
	public final void run() {
		Resources resources = AppState.appContext
				.getResources();
		// ダイアログを表示
		AlertDialog ad = new AlertDialog.Builder(AppState.activity)
				.setTitle(resources.getText(ResourceIds.noticeTitle))
				.setMessage(resources.getText(ResourceIds.noticeMessage))
				.setCancelable(true)
				.setPositiveButton("OK", new OkClickListener2(this))
				.setOnCancelListener(new OkCancelListener(this)).create();
		// ダイアログが閉じられたら処理を続行する。
		ad.setOnDismissListener(new OkDismissListener(this));
		ad.show();
	}
	
	final AdvSysTask owner;
}
