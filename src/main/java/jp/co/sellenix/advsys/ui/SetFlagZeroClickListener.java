/*
 * "No" handler that stores 0 in AppState.uiStateCode, pops one UI reference, and dismisses; it
 * matches SetFlagOneClickListener step for step but stores 0 instead of 1.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;

/**
 * 「いいえ」がクリックされたときに呼び出されるリスナ。
 */
final class SetFlagZeroClickListener implements
		DialogInterface.OnClickListener {
	SetFlagZeroClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	/**
	 * 「いいえ」がクリックされたときに呼び出されるメソッド。
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppState.uiStateCode = 0;

		AppState.popUiRef();
		
		// ダイアログを閉じる
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
