/*
 * Cancel handler that responds to a canceled dialog by dismissing it, with no other side effect on
 * activity or app state.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class CancelDismissListener implements
		DialogInterface.OnCancelListener {
	CancelDismissListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// ダイアログを閉じるだけ。
		dialog.dismiss();
	}

	final AdvActivity activity;
}
