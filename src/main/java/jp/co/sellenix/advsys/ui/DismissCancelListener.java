/*
 * Cancel handler that reacts to a cancel only by dismissing the dialog; it leaves the activity and
 * the UI state unchanged.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class DismissCancelListener implements
		DialogInterface.OnCancelListener {
	DismissCancelListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// ダイアログを閉じる。ここではダイアログを閉じるだけ。
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
