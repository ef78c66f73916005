/*
 * Button handler that dismisses the dialog, resets the activity through AdvActivity.resetState,
 * and then runs onDialogClosed, in that order.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
	ResetClickListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AdvActivity.resetState(activity);
		AdvActivity.onDialogClosed(activity);
	}
	
	final AdvActivity activity;
}
