/*
 * Clears the config task's dialogShowing flag whenever the confirmation alert closes, ending
 * waitForDialog's loop.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {

/*!	PROPERTY DATA
 */
	final ConfirmDialog dialog;

/*! Ctor
 */
	DismissListener(final ConfirmDialog dialog_)
	{
		dialog = dialog_;
	}

/*! 実行
 */
	@Override
	public final void onDismiss(final DialogInterface currentDialog_)
	{
		dialog.configTask.dialogShowing = false;
	}

}
