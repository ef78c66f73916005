/*
 * Dismiss handler with an empty body; setting it on a dialog replaces any earlier dismiss listener
 * with one that does nothing.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class NoopDismissListener implements
		DialogInterface.OnDismissListener {
	NoopDismissListener(final AdvActivity activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// 何もしない。
	}
	
	final AdvActivity activity;
}
