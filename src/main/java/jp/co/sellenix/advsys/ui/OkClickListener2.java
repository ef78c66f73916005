/*
 * OK button handler with an empty body; the AlertDialog closes itself after the click, which fires
 * OkDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class OkClickListener2 implements DialogInterface.OnClickListener {
	OkClickListener2(final OkDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
	
	final OkDialogRunnable owner;
}
