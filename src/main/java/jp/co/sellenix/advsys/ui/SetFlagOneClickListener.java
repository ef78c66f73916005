/*
 * "Yes" handler that stores 1 in AppState.uiStateCode, pops one UI reference, then dismisses; the
 * stored 1 is what sets it apart from SetFlagZeroClickListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

/**
 * 「はい」がクリックされたときに呼び出されるリスナ。
 */
final class SetFlagOneClickListener implements
		DialogInterface.OnClickListener {
	SetFlagOneClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	/**
	 * 「はい」がクリックされたときに呼び出されるメソッド。
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppState.uiStateCode = 1;

		AppState.popUiRef();
		
		// ダイアログを閉じる
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
