package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

final class ErrorDismissListener implements
		DialogInterface.OnDismissListener {
	ErrorDismissListener(final ErrorDialogHandler owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Runs for both OK and cancel of the NG dialog, restoring input and playback.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.activity.getInputController().setEnabled(true);
		owner.activity.getScenePlayer().resume();
	}
	
	final ErrorDialogHandler owner;
}
