/*
 * Run from the message handler's queue, it builds and shows the reset confirmation alert.
 * Confirming sets dialogConfirmed through ConfirmClickListener. Any close, including cancel,
 * clears dialogShowing through DismissListener and ends the task's wait.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.ResourceIds;

final class ConfirmDialog implements java.lang.Runnable {

/*!	PROPERTY DATA
 */
	final ConfigScreenTask configTask;

/*! Ctor
 */
	ConfirmDialog(final ConfigScreenTask task_)
	{
		configTask = task_;
	}

/*! 実行
 */
	@Override
	public final void run()
	{
		Resources res_ = AppState.appContext.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.activity);
		builder.setTitle(res_.getText(ResourceIds.resetConfirmTitle))
				.setMessage(res_.getText(ResourceIds.resetConfirmMessage)).setCancelable(true)
				.setPositiveButton("はい", new ConfirmClickListener(this))
				.setNegativeButton("いいえ", null);
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DismissListener(this));
		alert.show();
	}

}
