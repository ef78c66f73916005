/*
 * Button handler for suspend-and-quit: it saves the current scene as suspend data first, dismisses
 * the dialog, runs AdvActivity.onDialogClosed, and finally finishes the activity held in its
 * activity field.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;

/**
 * サスペンドして終了する時に呼び出されるリスナ。
 */
final class FinishActivityClickListener implements DialogInterface.OnClickListener {
	FinishActivityClickListener(final AdvActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * サスペンドして終了する時に呼び出されるメソッド。
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 現在のシーンの状態を保存する。
		SaveDataManager.saveSuspendData();
		// ダイアログを閉じる。
		dialog.dismiss();
		AdvActivity.onDialogClosed(activity);
		// 終了
		activity.activity.finish();
	}
	
	final AdvActivity activity;
}
