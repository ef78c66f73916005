/*
 * Button handler that hands control to the static AdvActivity.proceed for its activity, whichever
 * button was pressed.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ProceedClickListener implements DialogInterface.OnClickListener {
	ProceedClickListener(final AdvActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AdvActivity.proceed(activity);
	}
	
	final AdvActivity activity;
}
