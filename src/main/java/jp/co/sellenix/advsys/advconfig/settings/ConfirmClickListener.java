/*
 * Marks the reset as accepted when the positive button is clicked, by setting the config task's
 * dialogConfirmed flag; the task reads it after the dialog closes.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.content.DialogInterface;

final class ConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {

/*!	PROPERTY DATA
 */
	final ConfirmDialog dialog;

/*! Ctor
 */
	ConfirmClickListener(final ConfirmDialog dialog_)
	{
		dialog = dialog_;
	}

/*! 実行
 */
	@Override
	public final void onClick(final DialogInterface currentDialog_, final int which_)
	{
		dialog.configTask.dialogConfirmed = true;
	}

}
