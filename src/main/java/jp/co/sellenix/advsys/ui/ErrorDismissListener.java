/*
 * Dismiss handler of the NG check dialog that switches the default coroutine manager back on and
 * resumes the resource manager, whether a button or a cancel closed the dialog.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.coroutine.CoRoutineManager;

final class ErrorDismissListener implements
		DialogInterface.OnDismissListener {
	ErrorDismissListener(final ErrorDialogHandler owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		CoRoutineManager.DEFAULT.setEnabled(true);
		AppState.resourceManager.resume();
	}
	
	final ErrorDialogHandler owner;
}
