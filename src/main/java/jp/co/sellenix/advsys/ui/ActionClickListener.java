/*
 * Dialog click handler that ignores which button was pressed and asks its AdvActivity to show the
 * popup.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
	ActionClickListener(final AdvActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showPopup();
	}
	
	final AdvActivity activity;
}
