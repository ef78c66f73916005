/*
 * "Yes" button of the flag dialog that sets hasLocalData to true on the owning task; the later
 * dismissal resumes the task.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class SetFlagTrueListener implements DialogInterface.OnClickListener {
	SetFlagTrueListener(final SetFlagDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.owner.hasLocalData = true;
	}
	
	final SetFlagDialogRunnable owner;
}
