/*
 * Dialog click listener that ignores which button was pressed and passes the owning activity to
 * AdvActivity.resetState.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class AdvConfirmClickListener implements DialogInterface.OnClickListener {

    final AdvActivity activity;
	/**
	 * コンストラクタ。
	 */
    AdvConfirmClickListener(final AdvActivity activity) {
		this.activity = activity;
	}

    @Override
	public final void onClick(DialogInterface dialog, int which) {
		// 戻るボタンの処理を行う
		AdvActivity.resetState(this.activity);
    }
}
