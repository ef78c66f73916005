/*
 * Button handler that reacts to any click only by dismissing the dialog; it leaves the activity
 * and the UI state unchanged.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// ダイアログを閉じる。ここではダイアログを閉じるだけ。
		dialog.dismiss();
	}
	
	final AdvActivity activity;
}
